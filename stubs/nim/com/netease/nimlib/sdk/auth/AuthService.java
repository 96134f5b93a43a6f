// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk, not served in the version the app
// calls): logging in to the IM service. Written from the app's callers.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {

    /** Succeeds for a non-empty account and token; otherwise fails with code 302. */
    InvocationFuture<LoginInfo> login(LoginInfo info);
}
