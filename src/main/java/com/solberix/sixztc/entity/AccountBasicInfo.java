/*
 * Account record decoded from stored JSON: a data-completeness status and a separate account id
 * and token, with getters only.
 */
package com.solberix.sixztc.entity;

/**
 * 账户基本信息（含云信账号）
 */
public class AccountBasicInfo {
    private int datastatus;   // 0：资料未完善
    private String wy_acc_id;
    private String wy_token;

    public int getDatastatus() {
        return datastatus;
    }

    public String getWy_acc_id() {
        return wy_acc_id;
    }

    public String getWy_token() {
        return wy_token;
    }
}
