/*
 * Read-only model of one game session: the ban countdown, the status, the start, end and server
 * times as strings, the user's level and the list of levels.
 */
package com.solberix.sixztc.entity;

import java.util.List;

/**
 * 游戏场次信息，时间格式 yyyy-MM-ddTHH:mm:ss.SSS
 */
public class GameInfo {
    private int ban;        // 剩余禁言秒数
    private int status;     // 1 尚未开始，2 进行中，其余已结束
    private String start;
    private String end;
    private String systime;
    private int userlevel;
    private List<GameLevel> levels;

    public int getBan() {
        return ban;
    }

    public int getStatus() {
        return status;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getSystime() {
        return systime;
    }

    public int getUserlevel() {
        return userlevel;
    }

    public List<GameLevel> getLevels() {
        return levels;
    }

    /**
     * Prints only how many levels there are, not their contents, and reports 0 for a null list, so
     * logging a session without levels does not throw.
     */
    @Override
    public String toString() {
        return "GameInfo{ban=" + ban + ", status=" + status + ", start=" + start + ", end=" + end
                + ", systime=" + systime + ", userlevel=" + userlevel
                + ", levels=" + (levels == null ? 0 : levels.size()) + "}";
    }
}
