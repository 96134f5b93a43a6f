// Stand-in for the NetEase AVChat SDK (com.netease.nimlib.sdk.avchat, not served in the version
// the app calls): the kind of call. Written from the app's callers.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    AUDIO
}
