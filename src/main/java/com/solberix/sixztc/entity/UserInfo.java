/*
 * Read-only user profile that LocalDataHelper decodes from the stored userinfo JSON. Its fields
 * are filled only by that decoding, and getters expose all of them except the mobile number.
 */
package com.solberix.sixztc.entity;

/**
 * 用户资料
 */
public class UserInfo {
    private String username;
    private String nickname;
    private int gender;     // 1：男
    private String school;
    private int joinyear;   // <=0：未填写
    private String department;
    private String studentno;
    private String mobile;

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }

    public String getSchool() {
        return school;
    }

    public int getJoinyear() {
        return joinyear;
    }

    public String getDepartment() {
        return department;
    }

    public String getStudentno() {
        return studentno;
    }
}
