// Stand-in for the NetEase AVChat service (com.netease.nimlib.sdk.avchat, not served in the
// version the app calls): the handle a test or run uses to play the other side of a voice call.
// Not part of the vendor API. Written from the app's callers.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.ArrayList;
import java.util.List;

/** The other side of AVChatManager. Observers run on the main looper. */
public final class StubAVChatNetwork {

    /** One control command this client sent. */
    public static final class Command {
        public final long chatId;
        public final byte command;

        Command(long chatId, byte command) {
            this.chatId = chatId;
            this.command = command;
        }
    }

    private StubAVChatNetwork() {
    }

    private static AVChatManager manager() {
        return AVChatManager.getInstance();
    }

    /**
     * The account calls this client: a new chat id is offered (accept2 takes it) and every
     * incoming-call observer hears of it.
     */
    public static AVChatData incomingCall(String account) {
        final AVChatData data = new AVChatData(manager().newChatId(), account);
        manager().incomingChatId = data.getChatId();
        AVChatManager.post(() -> {
            for (Observer<AVChatData> observer : manager().incomingCallObservers) {
                observer.onEvent(data);
            }
        });
        return data;
    }

    /** The other side hangs up the current (or the offered) call; hang-up observers hear of it. */
    public static void hangUp() {
        AVChatManager m = manager();
        final AVChatCommonEvent event = new AVChatCommonEvent(m.currentChatId != 0 ? m.currentChatId : m.incomingChatId);
        m.currentChatId = 0;
        m.incomingChatId = 0;
        AVChatManager.post(() -> {
            for (Observer<AVChatCommonEvent> observer : manager().hangUpObservers) {
                observer.onEvent(event);
            }
        });
    }

    /** The other side created a room, so joinRoom2 finds it. */
    public static void addRoom(String roomName) {
        if (!manager().rooms.containsKey(roomName)) {
            manager().rooms.put(roomName, manager().newChatId());
        }
    }

    /** The calls this client placed with call2, oldest first. */
    public static List<AVChatData> calls() {
        return new ArrayList<>(manager().calls);
    }

    /** The control commands this client sent, oldest first. */
    public static List<Command> controlCommands() {
        return new ArrayList<>(manager().commands);
    }

    /** The call or room chat id this client is in, 0 for none. */
    public static long currentChatId() {
        return manager().currentChatId;
    }

    public static boolean rtcEnabled() {
        return manager().rtcEnabled;
    }

    /** The room this client is in, or null. */
    public static String joinedRoom() {
        return manager().joinedRoom;
    }

    /** A value from the parameters last handed to setParameters, or null. */
    public static Object parameter(String key) {
        return manager().parameters == null ? null : manager().parameters.get(key);
    }

    /** No rtc, no calls, rooms, commands or observers; mute and speaker off. */
    public static void reset() {
        manager().reset();
    }
}
