// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk, not served in the version the app
// calls): an IM account and its token. Written from the app's callers.
package com.netease.nimlib.sdk.auth;

public class LoginInfo {

    private final String account;
    private final String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
