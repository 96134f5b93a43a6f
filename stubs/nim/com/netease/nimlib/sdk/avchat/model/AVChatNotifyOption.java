// Stand-in for the NetEase AVChat SDK (com.netease.nimlib.sdk.avchat, not served in the version
// the app calls): options of an outgoing call. Written from the app's callers.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNotifyOption {

    /** Extra text sent along with the call. */
    public String extendMessage;

    /** Keep ringing the callee even when offline. */
    public boolean forceKeepCalling;
}
