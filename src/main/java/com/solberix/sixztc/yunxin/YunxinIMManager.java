/*
 * Static helpers that send peer-to-peer text messages through the NIM SDK. Each message carries a
 * remote extension map, so the receiver can read a numeric state from YunxinMsgType beside the
 * text. The four-argument overload also adds a reason string.
 */
package com.solberix.sixztc.yunxin;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YunxinIMManager {

    public static final String KEY_STATE = "state";
    public static final String KEY_MESSAGE = "messagestr";
    public static final String KEY_MESSAGE_REASON = "reason";

    public static void sendTextMsg(YunxinMsgType msgType, String account, String content) {
        Map<String, Object> stateMap = new HashMap<>();
        stateMap.put(KEY_STATE, msgType.value());
        stateMap.put(KEY_MESSAGE,content);
        IMMessage message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, content);
        // The extension repeats the text under the messagestr key next to the state. For example,
        // MPNIMManagerGameStateConfirm with the content "ok" gives {state=10035, messagestr=ok},
        // plus reason when the longer overload is used.
        message.setRemoteExtension(stateMap);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
    }

    public static void sendTextMsg(YunxinMsgType msgType, String account, String content, String reason) {
        Map<String, Object> stateMap = new HashMap<>();
        stateMap.put(KEY_STATE, msgType.value());
        stateMap.put(KEY_MESSAGE,content);
        stateMap.put(KEY_MESSAGE_REASON,reason);
        IMMessage message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, content);
        message.setRemoteExtension(stateMap);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
    }

    Observer<List<IMMessage>> incomingMessageObserver;
}
