/*
 * Read-only model of a pairing result: whether pairing succeeded, whether to run a sound test
 * first, this user's role and the paired partners.
 */
package com.solberix.sixztc.entity;

import java.util.List;

/**
 * 配对结果
 */
public class GamePairEntity {
    private int result;     // 0：尚未配对成功
    private int commtest;   // 0：直接进入游戏，否则先试音
    private String role;    // "A" 或 "B"
    /**
     * Held as a list, so more than one partner can be returned; each partner carries an account id
     * and a nickname.
     */
    private List<PairUser> other;

    public int getResult() {
        return result;
    }

    public int getCommtest() {
        return commtest;
    }

    public String getRole() {
        return role;
    }

    public List<PairUser> getOther() {
        return other;
    }

    /**
     * 合作方
     */
    public static class PairUser {
        private String acc_id;   // 云信账号
        private String nickname;

        public String getAcc_id() {
            return acc_id;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
