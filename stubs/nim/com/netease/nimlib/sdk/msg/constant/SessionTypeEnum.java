// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk, not served in the version the app
// calls): the kind of conversation. Written from the app's callers.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    /** One to one. */
    P2P
}
