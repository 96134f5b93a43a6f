// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk, not served in the version the app
// calls): an event observer. Written from the app's callers.
package com.netease.nimlib.sdk;

public interface Observer<T> {

    /** Runs on the main thread. */
    void onEvent(T t);
}
