// Stand-in for the NetEase AVChat SDK (com.netease.nimlib.sdk.avchat, not served in the version
// the app calls): a room that was created. Written from the app's callers.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatChannelInfo {

    private final String channelName;

    public AVChatChannelInfo(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }
}
