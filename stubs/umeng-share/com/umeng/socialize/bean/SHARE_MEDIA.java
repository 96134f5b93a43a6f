// Stand-in for Umeng share (com.umeng.socialize, not served): the share targets the app lists.
// Written from the app's callers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
