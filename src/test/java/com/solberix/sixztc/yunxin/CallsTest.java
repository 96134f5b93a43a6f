/*
 * Covers the call and messaging helpers plus a few small pieces. AVChatProfile places, answers,
 * mutes and ends calls against StubAVChatNetwork. The tests also check the shape of the messages
 * YunxinIMManager.sendTextMsg sends, how HeadsetPlugReceiver maps plug events, how BaseCallBack
 * turns replies and failures into onSuccess or onFailed codes, and how SquareLayout measures. Both
 * call tests work on the AVChatManager and AVChatProfile singletons and end with hangUp2, so no
 * call is left in them afterwards.
 */
package com.solberix.sixztc.yunxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View.MeasureSpec;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.StubNetwork;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.StubAVChatNetwork;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.solberix.sixztc.AppTestBase;
import com.solberix.sixztc.entity.AccountBasicInfo;
import com.solberix.sixztc.entity.ZTCHttpResponseInfo;
import com.solberix.sixztc.http.ApiService;
import com.solberix.sixztc.http.BaseCallBack;
import com.solberix.sixztc.http.ServiceGenerator;
import com.solberix.sixztc.receiver.HeadsetPlugReceiver;
import com.solberix.sixztc.widget.SquareLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

public class CallsTest extends AppTestBase {

    private final AVChatManager av = AVChatManager.getInstance();
    private final AVChatProfile profile = AVChatProfile.getInstance();

    /** call2 places an audio call with server recording and the mic on; mute, speaker; hangUp2 ends it. */
    @Test
    public void callMuteSpeakerHangUp() {
        // idle(100) runs the looper so the stub has recorded the call before calls() is read.
        profile.call2(app, "acc2");
        idle(100);
        assertEquals("acc2", StubAVChatNetwork.calls().get(0).getAccount());
        // The recording parameter comes back as a Boolean, so assertEquals(true, ...) compares
        // boxed values.
        assertEquals(true, StubAVChatNetwork.parameter(AVChatParameters.KEY_SERVER_AUDIO_RECORD));
        assertTrue(profile.isAVChatting() && profile.isSelfCall() && !av.isLocalAudioMuted());
        assertEquals(StubAVChatNetwork.currentChatId(), profile.getChatId());
        profile.muteLocalAudio(true);
        profile.setSpeaker(true);
        assertTrue(av.isLocalAudioMuted() && av.speakerEnabled());
        profile.hangUp2();
        // After hangUp2 the stub's chat id is 0, meaning no current call, and RTC is off.
        assertEquals(0, StubAVChatNetwork.currentChatId());
        assertFalse(StubAVChatNetwork.rtcEnabled() || profile.isAVChatting());
    }

    /** accept2 answers the offered call, mic off and speaker on; a call no longer offered fails with a tip. */
    @Test
    public void acceptCall() {
        // The stub offers an incoming call from acc2, and its chat id is what accept2 answers.
        long id = StubAVChatNetwork.incomingCall("acc2").getChatId();
        profile.accept2(app, id);
        idle(100);
        assertEquals(id, StubAVChatNetwork.currentChatId());
        assertTrue(!profile.isSelfCall() && av.isLocalAudioMuted() && av.speakerEnabled());
        // Hanging up ends the offer, so a second accept2 with the same id fails with the 连接失败
        // toast; the final hangUp2 clears that attempt.
        profile.hangUp2();
        profile.accept2(app, id);
        idle(100);
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        profile.hangUp2();
    }

    /** both forms of sendTextMsg send a P2P text with state and messagestr (and reason) attached. */
    @Test
    public void sendTextMsgBothForms() {
        // The three-argument form attaches state and messagestr, and the four-argument form adds
        // reason. The body is the messagestr, 7 here. state is the type's number: 10034 for
        // GameStateTextID and 10038 for PlayGameExit.
        YunxinIMManager.sendTextMsg(YunxinMsgType.MPNIMManagerGameStateTextID, "acc2", "7");
        YunxinIMManager.sendTextMsg(YunxinMsgType.MPNIMManagerPlayGameExit, "acc2", "", "QUIT");
        List<IMMessage> sent = StubNetwork.sent();
        assertEquals("acc2", sent.get(0).getSessionId());
        assertEquals(SessionTypeEnum.P2P, sent.get(0).getSessionType());
        assertEquals("7", sent.get(0).getContent());
        Map<String, Object> ext = new HashMap<>();
        ext.put("state", 10034);
        ext.put("messagestr", "7");
        assertEquals(ext, sent.get(0).getRemoteExtension());
        ext.put("state", 10038);
        ext.put("messagestr", "");
        ext.put("reason", "QUIT");
        assertEquals(ext, sent.get(1).getRemoteExtension());
    }

    /** wired states 0 / 1 and the Bluetooth headset reach the listener (true: no headset); others don't. */
    @Test
    public void headsetStatesReachListener() {
        List<Boolean> heard = new ArrayList<>();
        HeadsetPlugReceiver receiver = new HeadsetPlugReceiver(heard::add);
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG);
        // The same Intent is reused, and each putExtra overwrites state. No state extra gives
        // nothing, state 0 (unplugged) gives true, 1 gives false, and 2 gives nothing.
        receiver.onReceive(app, plug);
        receiver.onReceive(app, plug.putExtra("state", 0));
        receiver.onReceive(app, plug.putExtra("state", 1));
        receiver.onReceive(app, plug.putExtra("state", 2));
        Intent bluetooth = new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        // The Bluetooth intent carries no extras, so the receiver goes by the adapter's headset
        // profile state: connected gives false and disconnected gives true.
        receiver.onReceive(app, bluetooth);
        adapter.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED);
        receiver.onReceive(app, bluetooth);
        assertEquals(Arrays.asList(true, false, false, true), heard);
    }

    /** Records what BaseCallBack hands on. */
    static class Rec<T> extends BaseCallBack<T> {
        /**
         * Holds the outcome as text: "ok <code>" on success, "<code> <msg>" on failure. It stays
         * null until either callback runs, which is what waitFor polls for.
         */
        String got;
        T result;

        @Override
        protected void onSuccess(int code, T result) {
            got = "ok " + code;
            this.result = result;
        }

        @Override
        protected void onFailed(int code, String msg) {
            got = code + " " + msg;
        }
    }

    /** BaseCallBack: code 200 → onSuccess, code 404 → onFailed, HTTP error, ConnectException 403, HttpException, other 405. */
    @Test
    public void baseCallBackCodes() throws Exception {
        // The service comes from the app's ServiceGenerator and talks to the test server, as
        // server.stop later shows.
        ApiService api = ServiceGenerator.getInstance().createService(ApiService.class);
        Rec<AccountBasicInfo> ok = new Rec<>();
        Rec<JsonObject> httpError = new Rec<>();
        Rec<JsonObject> canceled = new Rec<>();
        api.getAccountBaseInfo("seed-token-1").enqueue(ok);
        api.agreement("seed-token-1").enqueue(httpError);
        // A call cancelled before enqueue fails with an IOException whose message is Canceled.
        // BaseCallBack maps that to 405 together with the exception's message.
        Call<ZTCHttpResponseInfo<JsonObject>> call = api.agreement("seed-token-1");
        call.cancel();
        call.enqueue(canceled);
        waitFor("replies", () -> ok.got != null && httpError.got != null && canceled.got != null);
        assertEquals("ok 200", ok.got);
        assertEquals(1, ok.result.getDatastatus());
        // A 404 from the server reaches onFailed with the status code and the reason phrase.
        assertEquals("404 Not Found", httpError.got);
        assertEquals("405 Canceled", canceled.got);
        Rec<AccountBasicInfo> unknown = new Rec<>();
        Call<ZTCHttpResponseInfo<AccountBasicInfo>> unknownCall = api.getAccountBaseInfo("nobody");
        // onResponse is called directly with the synchronous reply, so no wait is needed. For this
        // token the reply gives code 404 with the message OK.
        unknown.onResponse(unknownCall, unknownCall.execute());
        assertEquals("404 OK", unknown.got);
        Rec<JsonObject> http = new Rec<>();
        // An HttpException gives its status code and message. Retrofit's Response.error sets the
        // message to Response.error(), hence 502 Response.error().
        http.onFailure(call, new HttpException(Response.error(502, ResponseBody.create(null, ""))));
        assertEquals("502 Response.error()", http.got);
        // With the server stopped, the connection is refused, which BaseCallBack maps to 403; only
        // that prefix is checked.
        server.stop();
        Rec<JsonObject> down = new Rec<>();
        api.agreement("seed-token-1").enqueue(down);
        waitFor("failure", () -> down.got != null);
        assertTrue(down.got, down.got.startsWith("403 "));
    }

    /** SquareLayout is as tall as it is wide, also when its height is left open (as a grid cell is). */
    @Test
    public void squareLayoutMeasuresSquare() {
        SquareLayout square = new SquareLayout(app);
        // Width is exactly 120 and height is UNSPECIFIED with size 0, yet the layout still
        // measures 120 tall by taking its width.
        square.measure(MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(120, square.getMeasuredWidth());
        assertEquals(120, square.getMeasuredHeight());
    }
}
