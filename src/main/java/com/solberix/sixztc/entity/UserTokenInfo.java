/*
 * Holds one token string, read through a single getter only.
 */
package com.solberix.sixztc.entity;

public class UserTokenInfo {
    private String token;

    public String getToken() {
        return token;
    }
}
