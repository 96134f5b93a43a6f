// Stand-in for the NetEase AVChat SDK (com.netease.nimlib.sdk.avchat, not served in the version
// the app calls): an in-process voice service that keeps the call state and carries no audio.
// StubAVChatNetwork plays the other side. Written from the app's callers.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps rtc, mute and speaker state, the current call or room, the rooms that exist and the
 * observers of incoming calls and hang-ups. Callbacks run on the main looper.
 */
public class AVChatManager {

    /** No such call or room. */
    static final int CODE_NOT_FOUND = 404;
    /** The room exists already. */
    static final int CODE_ROOM_EXISTS = 417;

    private static final AVChatManager INSTANCE = new AVChatManager();

    boolean rtcEnabled;
    boolean localAudioMuted;
    boolean speaker;
    AVChatParameters parameters;
    /** The call or room this client is in, 0 for none. */
    long currentChatId;
    /** A call the other side placed and this client has not answered, 0 for none. */
    long incomingChatId;
    String joinedRoom;
    private long lastChatId;
    /** Room name to the chat id every member gets. */
    final Map<String, Long> rooms = new HashMap<>();
    final List<AVChatData> calls = new CopyOnWriteArrayList<>();
    final List<StubAVChatNetwork.Command> commands = new CopyOnWriteArrayList<>();
    final List<Observer<AVChatData>> incomingCallObservers = new CopyOnWriteArrayList<>();
    final List<Observer<AVChatCommonEvent>> hangUpObservers = new CopyOnWriteArrayList<>();

    private AVChatManager() {
    }

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public boolean enableRtc() {
        rtcEnabled = true;
        return true;
    }

    public boolean disableRtc() {
        rtcEnabled = false;
        return true;
    }

    public void setParameters(AVChatParameters parameters) {
        this.parameters = parameters;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public void setSpeaker(boolean on) {
        speaker = on;
    }

    public boolean speakerEnabled() {
        return speaker;
    }

    /** Calls the account; succeeds with a new chat id, which becomes the current call. */
    public void call2(String account, AVChatType callType, AVChatNotifyOption notifyOption,
                      final AVChatCallback<AVChatData> callback) {
        final AVChatData data = new AVChatData(newChatId(), account);
        currentChatId = data.getChatId();
        calls.add(data);
        post(() -> callback.onSuccess(data));
    }

    /** Answers the call the other side placed; fails for any other chat id. */
    public void accept2(long chatId, final AVChatCallback<Void> callback) {
        final boolean offered = chatId != 0 && chatId == incomingChatId;
        if (offered) {
            currentChatId = chatId;
            incomingChatId = 0;
        }
        answer(callback, offered, null, CODE_NOT_FOUND);
    }

    /** Ends the current call (or refuses the unanswered one); fails for any other chat id. */
    public void hangUp2(long chatId, final AVChatCallback<Void> callback) {
        final boolean known = chatId != 0 && (chatId == currentChatId || chatId == incomingChatId);
        if (chatId == currentChatId) {
            currentChatId = 0;
        }
        if (chatId == incomingChatId) {
            incomingChatId = 0;
        }
        answer(callback, known, null, CODE_NOT_FOUND);
    }

    /** Sends a control command (9 is "busy") to the other side of a call; it is recorded. */
    public void sendControlCommand(long chatId, byte command, final AVChatCallback<Void> callback) {
        commands.add(new StubAVChatNetwork.Command(chatId, command));
        if (callback != null) {
            post(() -> callback.onSuccess(null));
        }
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        observe(incomingCallObservers, observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        observe(hangUpObservers, observer, register);
    }

    /** Creates the room; fails with 417 when it exists. */
    public void createRoom(final String roomName, String extraMessage,
                           final AVChatCallback<AVChatChannelInfo> callback) {
        final boolean created = !rooms.containsKey(roomName);
        if (created) {
            rooms.put(roomName, newChatId());
        }
        answer(callback, created, new AVChatChannelInfo(roomName), CODE_ROOM_EXISTS);
    }

    /** Joins an existing room, whose chat id becomes the current one; fails when there is none. */
    public void joinRoom2(String roomName, AVChatType chatType, final AVChatCallback<AVChatData> callback) {
        final Long chatId = rooms.get(roomName);
        if (chatId != null) {
            joinedRoom = roomName;
            currentChatId = chatId;
        }
        answer(callback, chatId != null, chatId == null ? null : new AVChatData(chatId, null), CODE_NOT_FOUND);
    }

    /** Leaves the room this client joined; fails for any other name. */
    public void leaveRoom2(String roomName, final AVChatCallback<Void> callback) {
        final boolean joined = roomName.equals(joinedRoom);
        if (joined) {
            joinedRoom = null;
            currentChatId = 0;
        }
        answer(callback, joined, null, CODE_NOT_FOUND);
    }

    /** Hands the callback, on the main looper, the value when ok, else the failure code. */
    private <T> void answer(final AVChatCallback<T> callback, final boolean ok, final T value, final int failCode) {
        post(() -> {
            if (ok) {
                callback.onSuccess(value);
            } else {
                callback.onFailed(failCode);
            }
        });
    }

    long newChatId() {
        return ++lastChatId;
    }

    void reset() {
        rtcEnabled = false;
        localAudioMuted = false;
        speaker = false;
        parameters = null;
        currentChatId = 0;
        incomingChatId = 0;
        joinedRoom = null;
        rooms.clear();
        calls.clear();
        commands.clear();
        incomingCallObservers.clear();
        hangUpObservers.clear();
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (!register) {
            observers.remove(observer);
        } else if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }
}
