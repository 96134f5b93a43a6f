// Stand-in for the NetEase AVChat SDK (com.netease.nimlib.sdk.avchat, not served in the version
// the app calls): the outcome of a voice request. Written from the app's callers.
package com.netease.nimlib.sdk.avchat;

/** Runs on the main thread. */
public interface AVChatCallback<T> {

    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
