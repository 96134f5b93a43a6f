/*
 * Model of one game data package: download url, folder, code, version and status; LocalDataHelper
 * keys the stored lists by code.
 */
package com.solberix.sixztc.entity;

/**
 * 游戏数据包版本信息
 */
public class GameUpdateEntity {
    private String url;
    private String dir;
    private String code;
    private int version;
    private int status;   // -1：已下架

    public String getUrl() {
        return url;
    }

    public String getDir() {
        return dir;
    }

    public String getCode() {
        return code;
    }

    public int getVersion() {
        return version;
    }

    public int getStatus() {
        return status;
    }
}
