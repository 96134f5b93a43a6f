// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk, not served in the version the app
// calls): a request under way. Written from the app's callers.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {

    /** The callback gets the outcome on the main thread. */
    void setCallback(RequestCallback<T> callback);
}
