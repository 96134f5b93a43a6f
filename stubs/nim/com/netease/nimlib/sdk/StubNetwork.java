// Stand-in for the NetEase IM service (com.netease.nimlib.sdk, not served in the version the app
// calls): the in-process "network" behind NIMClient's services, and the handle a test or run uses
// to play the partner. Not part of the vendor API. Written from the app's callers.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.StubAVChatNetwork;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Login state, the messages this client sent, and the observers of incoming messages. All
 * callbacks and observers run on the main looper.
 */
public final class StubNetwork {

    /** The IM error code for a wrong account or token. */
    static final int CODE_BAD_LOGIN = 302;

    static volatile StatusCode status = StatusCode.UNLOGIN;
    private static final List<IMMessage> SENT = new CopyOnWriteArrayList<>();
    private static final List<Observer<List<IMMessage>>> RECEIVERS = new CopyOnWriteArrayList<>();
    static final Services SERVICES = new Services();

    private StubNetwork() {
    }

    /** The messages this client sent, oldest first. */
    public static List<IMMessage> sent() {
        return new ArrayList<>(SENT);
    }

    /** Delivers a message from the other side to every observer registered when it arrives. */
    public static void receive(final IMMessage message) {
        post(() -> {
            List<IMMessage> batch = Collections.singletonList(message);
            for (Observer<List<IMMessage>> observer : RECEIVERS) {
                observer.onEvent(batch);
            }
        });
    }

    /** Back to the start: logged out, nothing sent, no observers; also resets the AVChat side. */
    public static void reset() {
        status = StatusCode.UNLOGIN;
        SENT.clear();
        RECEIVERS.clear();
        StubAVChatNetwork.reset();
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** The outcome of one request, handed to the callback once it is known. */
    static final class Result<T> implements InvocationFuture<T> {

        private RequestCallback<T> callback;

        @Override
        public void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
        }

        /** Called on the main looper, after the caller had the chance to set its callback. */
        void succeed(T value) {
            if (callback != null) {
                callback.onSuccess(value);
            }
        }

        void fail(int code) {
            if (callback != null) {
                callback.onFailed(code);
            }
        }
    }

    /** The one object behind NIMClient.getService. */
    static final class Services implements AuthService, MsgService, MsgServiceObserve {

        @Override
        public InvocationFuture<LoginInfo> login(final LoginInfo info) {
            final Result<LoginInfo> result = new Result<>();
            final boolean accepted = !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken());
            post(() -> {
                if (accepted) {
                    status = StatusCode.LOGINED;
                    result.succeed(info);
                } else {
                    result.fail(CODE_BAD_LOGIN);
                }
            });
            return result;
        }

        @Override
        public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
            final Result<Void> result = new Result<>();
            SENT.add(msg);
            post(() -> result.succeed(null));
            return result;
        }

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            if (!register) {
                RECEIVERS.remove(observer);
            } else if (!RECEIVERS.contains(observer)) {
                RECEIVERS.add(observer);
            }
        }
    }
}
