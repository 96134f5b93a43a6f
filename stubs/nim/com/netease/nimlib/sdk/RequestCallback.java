// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk, not served in the version the app
// calls): the outcome of a request. Written from the app's callers.
package com.netease.nimlib.sdk;

/** Runs on the main thread. */
public interface RequestCallback<T> {

    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
