/*
 * Carries one notification type from the enum plus a text message; the constructor sets only the
 * type and leaves msg at its default.
 */
package com.solberix.sixztc.entity;

public class MessageEvent {
    public enum EventBusNotiType {
        None, UpdateUserInfo, OnForeground, OnBackground, OnClickBack, OnWeChatLogin, OnZhiDaoLogin
    }
    public EventBusNotiType notiType = EventBusNotiType.None;
    public String msg = "";

    public MessageEvent(EventBusNotiType type) {
        notiType = type;
    }

}
