/*
 * Read-only model of the current user's points, position and participation count, exposed through
 * three getters.
 */
package com.solberix.sixztc.entity;

/**
 * 当前用户的积分、排名和参与次数
 */
public class UserRank {
    private int point;
    private int raking;
    private int total;

    public int getPoint() {
        return point;
    }

    public int getRaking() {
        return raking;
    }

    public int getTotal() {
        return total;
    }
}
