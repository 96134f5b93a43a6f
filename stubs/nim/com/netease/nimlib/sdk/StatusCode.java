// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk, not served in the version the app
// calls): the login state of this client. Written from the app's callers.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN,
    LOGINED;

    /** True until a login has succeeded. */
    public boolean shouldReLogin() {
        return this == UNLOGIN;
    }
}
