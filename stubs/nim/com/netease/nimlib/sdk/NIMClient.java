// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk, not served in the version the app
// calls): entry point to the in-process services of StubNetwork. Written from the app's callers.
package com.netease.nimlib.sdk;

public final class NIMClient {

    private NIMClient() {
    }

    /** The one instance of AuthService, MsgService or MsgServiceObserve. */
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(StubNetwork.SERVICES);
    }

    public static StatusCode getStatus() {
        return StubNetwork.status;
    }
}
