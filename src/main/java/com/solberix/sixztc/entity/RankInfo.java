/*
 * Read-only model of one leaderboard row, holding position, nickname and points, exposed through
 * getters only.
 */
package com.solberix.sixztc.entity;

/**
 * 排行榜条目
 */
public class RankInfo {
    private int raking;
    private String nickname;
    private int point;

    public int getRaking() {
        return raking;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPoint() {
        return point;
    }
}
