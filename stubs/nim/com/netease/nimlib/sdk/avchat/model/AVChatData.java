// Stand-in for the NetEase AVChat SDK (com.netease.nimlib.sdk.avchat, not served in the version
// the app calls): one call or room session. Written from the app's callers.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatData {

    private final long chatId;
    private final String account;

    public AVChatData(long chatId, String account) {
        this.chatId = chatId;
        this.account = account;
    }

    public long getChatId() {
        return chatId;
    }

    /** The other party of a call; null for a room. */
    public String getAccount() {
        return account;
    }
}
