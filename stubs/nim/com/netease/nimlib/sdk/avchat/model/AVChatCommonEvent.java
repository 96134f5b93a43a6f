// Stand-in for the NetEase AVChat SDK (com.netease.nimlib.sdk.avchat, not served in the version
// the app calls): an event about a call, here the other side hanging up. Written from the app's
// callers.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatCommonEvent {

    private final long chatId;

    public AVChatCommonEvent(long chatId) {
        this.chatId = chatId;
    }

    public long getChatId() {
        return chatId;
    }
}
