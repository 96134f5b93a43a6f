/*
 * Tests the voice-check step that two paired players go through before a game, using Robolectric.
 * Reader screens (GameSpeakTestActivity) and listener screens (GameSpeakTestBActivity) run against
 * the test server, a stubbed IM network and a stubbed audio-call network. Each test pairs the two
 * seed accounts with pair(), opens a screen with that pair info through open(), and plays the
 * partner by feeding IM messages through receive(). It then checks what the screen sent
 * (lastSent()), which calls it placed, answered or refused, and which screen it started next.
 * Scenarios that reopen a screen close() the previous one first, so only one screen is live at a
 * time.
 */
package com.solberix.sixztc.ui.game;

import static com.solberix.sixztc.ui.game.PreJoinGameActivityTest.T1;
import static com.solberix.sixztc.ui.game.PreJoinGameActivityTest.T2;
import static com.solberix.sixztc.ui.game.PreJoinGameActivityTest.api;
import static com.solberix.sixztc.ui.game.PreJoinGameActivityTest.menu;
import static com.solberix.sixztc.ui.game.PreJoinGameActivityTest.tipText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.StubNetwork;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.StubAVChatNetwork;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.solberix.sixztc.AppTestBase;
import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity;
import com.solberix.sixztc.ui.webview.WebViewActivity;
import com.solberix.sixztc.yunxin.AVChatProfile;
import com.solberix.sixztc.yunxin.YunxinMsgType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameSpeakTestTest extends AppTestBase {

    /** The call state is a process-wide singleton: each test starts with no call. */
    @Before
    public void noCall() {
        // Without this, a call left active by an earlier test would make the screen refuse the
        // partner's incoming call as busy.
        AVChatProfile.getInstance().setAVChatting(false);
    }

    /** Pairs T1 (A, reads first) and T2 (B) for game1 through the server; the pair result for token. */
    private String pair(String token) {
        // Both accounts join the same game code and level, and T1 joins first.
        api(server, "game/join?token=" + T1 + "&gamecode=game1&level=1");
        api(server, "game/join?token=" + T2 + "&gamecode=game1&level=1");
        // The pair result is read only after both joins, and its "info" object is handed on as a
        // JSON string, the form the screens read from their "info" extra.
        return api(server, "game/getpairresult?token=" + token).get("info").toString();
    }

    /**
     * setup() takes the screen through create, start and resume, so its start-up requests and
     * listeners are under way when this returns. swapped goes into the isExchange extra, which the
     * second-round listener tests set to true.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, String token, String info, boolean swapped) {
        signIn(token);
        return Robolectric.buildActivity(screen, new Intent().putExtra("info", info)
                .putExtra("selectmenu", menu("game1")).putExtra("isExchange", swapped)).setup();
    }

    /** Delivers the partner's IM message (the app reads only its extension). */
    private static void receive(YunxinMsgType type, String text, String reason) {
        // acc2 is the partner address the reader's messages go to in the assertions below, while
        // the listener sends to acc1. The body is left empty because only the extension is read.
        IMMessage m = MessageBuilder.createTextMessage("acc2", SessionTypeEnum.P2P, "");
        Map<String, Object> ext = new HashMap<>();
        // state carries the numeric value of the message type. reason is put even when null, which
        // HashMap allows, so the key is always present in a received extension.
        ext.put("state", type.value());
        ext.put("messagestr", text);
        ext.put("reason", reason);
        m.setRemoteExtension(ext);
        StubNetwork.receive(m);
    }

    /** The last IM message sent: "to state messagestr reason". */
    private static String lastSent() {
        List<IMMessage> sent = StubNetwork.sent();
        // Throws IndexOutOfBoundsException when nothing has been sent yet, so callers wait for a
        // send before reading.
        IMMessage m = sent.get(sent.size() - 1);
        Map<String, Object> e = m.getRemoteExtension();
        // For example, messagestr 5 with no reason key gives "acc2 10034 5". An exit message with
        // empty messagestr and no reason gives "acc2 10038 ", with the trailing space left by the
        // empty text. An empty reason also ends in a space, as in "acc1 10036 T_R_B ".
        return m.getSessionId() + " " + e.get("state") + " " + e.get("messagestr") + (e.containsKey("reason") ? " " + e.get("reason") : "");
    }

    /** A reader whose text id the listener confirmed, so it calls. */
    private ActivityController<GameSpeakTestActivity> confirmedReader(String info) {
        // Clears earlier sends so that the wait below fires on this screen's own first send.
        StubNetwork.reset();
        ActivityController<GameSpeakTestActivity> c = open(GameSpeakTestActivity.class, T1, info, false);
        // The reader sends its text id unprompted. The confirm is delivered only after that send,
        // so there is an id for it to confirm.
        waitFor("text id", () -> StubNetwork.sent().size() > 0);
        receive(YunxinMsgType.MPNIMManagerGameStateConfirm, "", null);
        waitFor("call", () -> StubAVChatNetwork.calls().size() > 0);
        return c;
    }

    /** Leaves as Android would after finish(). */
    private static void close(ActivityController<?> c) {
        // A screen that calls finish() stays created under Robolectric until the controller drives
        // it down, so its teardown runs here before the next screen of the same test is opened.
        c.pause().stop().destroy();
    }

    /** the reader shows the sentence, sends its id until confirmed, calls, reports the channel, speaks 20 s, and enters the game on T_F. */
    @Test
    public void readerSpeaksAndEntersGame() {
        GameSpeakTestActivity st = open(GameSpeakTestActivity.class, T1, pair(T1), false).get();
        waitFor("text id", () -> StubNetwork.sent().size() > 0);
        // The id is read back from the first send, so the sentence check below holds whichever id
        // the screen picked.
        int id = Integer.parseInt(StubNetwork.sent().get(0).getRemoteExtension().get("messagestr").toString());
        assertEquals("acc2 10034 " + id, lastSent());
        // The id indexes the commtesttext array inside the commenttext string resource; for
        // example, id 3 must show the fourth sentence.
        assertEquals(JsonParser.parseString(app.getString(R.string.commenttext)).getAsJsonObject()
                .getAsJsonArray("commtesttext").get(id).getAsString(), st.txtSpeakText.getText().toString());
        idle(2000);
        // Two seconds without a confirm leave exactly two sends: the first one plus one resend.
        assertEquals(2, StubNetwork.sent().size());
        receive(YunxinMsgType.MPNIMManagerGameStateConfirm, "", null);
        waitFor("call", () -> StubAVChatNetwork.calls().size() > 0);
        // The 20-second speaking countdown starts with the call. Accepting 19 allows one tick
        // between the call and this check.
        assertTrue(st.speakLimtTime.getText().toString().matches("19|20"));
        AVChatData call = StubAVChatNetwork.calls().get(0);
        assertEquals("acc2", call.getAccount());
        // The channel report reaches the server asynchronously, so it is awaited. The stored
        // channelid must equal the call's chat id.
        waitFor("channel id", () -> server.user(T1).has("channelid"));
        assertEquals(String.valueOf(call.getChatId()), server.user(T1).get("channelid").getAsString());
        idle(20000);
        // After the full 20 seconds recording ends: the label changes, the local microphone is
        // muted, and nothing more is sent while the reader waits for the verdict.
        assertEquals("录音已关闭", st.speakTimeUnit.getText().toString());
        assertTrue(AVChatManager.getInstance().isLocalAudioMuted());
        assertEquals(2, StubNetwork.sent().size());
        // The listener's T_F verdict sends the reader into the game web view with the success
        // text, and the call is hung up, leaving chat id 0.
        receive(YunxinMsgType.MPNIMManagerGameStateNextState, "T_F", "");
        assertEquals("试音成功，正在进入游戏...", waitForStart(WebViewActivity.class).getStringExtra("msg"));
        assertEquals(0, StubAVChatNetwork.currentChatId());
    }

    /** T_R_A has A read again, T_R_B swaps A to listening; T_O and A's own time-out open the fail screen. */
    @Test
    public void readerJudgePaths() {
        String info = pair(T1);
        ActivityController<GameSpeakTestActivity> c = confirmedReader(info);
        GameSpeakTestActivity st = c.get();
        idle(20000);
        // The countdown label is emptied once the 20 seconds have run out.
        assertEquals("", st.speakLimtTime.getText().toString());
        // T_R_A restarts reading: the tip changes, the microphone is unmuted again, and the
        // countdown starts over.
        receive(YunxinMsgType.MPNIMManagerGameStateNextState, "T_R_A", "");
        waitFor("read again", () -> "请再读一次".contentEquals(st.txtTips.getText()));
        assertFalse(AVChatManager.getInstance().isLocalAudioMuted());
        assertTrue(st.speakLimtTime.getText().toString().matches("19|20"));
        // T_R_B moves this player to the listener screen, marked as the exchanged round.
        receive(YunxinMsgType.MPNIMManagerGameStateNextState, "T_R_B", "");
        assertTrue(waitForStart(GameSpeakTestBActivity.class).getBooleanExtra("isExchange", false));
        close(c);

        // The same pair info is reused, and each scenario gets a freshly confirmed reader.
        c = confirmedReader(info);
        // The partner's T_O carries the reason, which reaches the fail screen as msgCode with
        // isOthers set.
        receive(YunxinMsgType.MPNIMManagerGameStateNextState, "T_O", "MUFFLED");
        Intent fail = waitForStart(GamePairFailActivity.class);
        assertEquals("MUFFLED", fail.getStringExtra("msgCode"));
        assertTrue(fail.getBooleanExtra("isOthers", false));
        close(c);

        confirmedReader(info);
        // With no verdict at all, the reader ends the test itself after the wait, and the fail
        // screen gets msgCode UNSELECTED.
        idle(60000);
        assertEquals("UNSELECTED", waitForStart(GamePairFailActivity.class).getStringExtra("msgCode"));
    }

    /** a call is taken when idle and refused as busy in a call; the partner's exit ends; leaving quits (ban), hangs up, tells the partner. */
    @Test
    public void readerCallsAndExits() {
        String info = pair(T1);
        StubNetwork.reset();
        ActivityController<GameSpeakTestActivity> c = open(GameSpeakTestActivity.class, T1, info, false);
        AVChatData in = StubAVChatNetwork.incomingCall("acc2");
        // While no call is active, an incoming call from the partner is accepted, which shows as
        // the current chat id becoming that call's id.
        waitFor("accepted", () -> StubAVChatNetwork.currentChatId() == in.getChatId());
        receive(YunxinMsgType.MPNIMManagerGameStateConfirm, "", null);
        waitFor("call", () -> StubAVChatNetwork.calls().size() > 0);
        // A second caller during the call is not accepted. Instead, control command 9 is sent on
        // that caller's chat id.
        AVChatData busy = StubAVChatNetwork.incomingCall("acc3");
        waitFor("busy", () -> StubAVChatNetwork.controlCommands().size() > 0);
        assertEquals(busy.getChatId(), StubAVChatNetwork.controlCommands().get(0).chatId);
        assertEquals(9, StubAVChatNetwork.controlCommands().get(0).command);
        // The partner's exit message shows the tip and hangs up, and the screen finishes itself
        // about three seconds later.
        receive(YunxinMsgType.MPNIMManagerPlayGameExit, "", null);
        waitFor("exit tip", () -> c.get().dialog != null);
        assertEquals("对方玩家已违例退出，游戏结束", tipText());
        assertEquals(0, StubAVChatNetwork.currentChatId());
        idle(3000);
        assertTrue(c.get().isFinishing());
        close(c);

        ActivityController<GameSpeakTestActivity> leaving = confirmedReader(info);
        // Leaving mid-call sends state 10038 to acc2 and hangs up. The quit report goes to the
        // server asynchronously, hence the wait for its ban record.
        leaving.get().btnBack.performClick();
        close(leaving);
        assertEquals("acc2 10038 ", lastSent());
        assertEquals(0, StubAVChatNetwork.currentChatId());
        waitFor("quit", () -> server.user(T1).has("banuntil"));
    }

    /** leaving before the listener confirms stops the text id resends. */
    @Test
    public void readerLeavingEarlySendsNoMore() {
        StubNetwork.reset();
        ActivityController<GameSpeakTestActivity> c = open(GameSpeakTestActivity.class, T1, pair(T1), false);
        waitFor("text id", () -> StubNetwork.sent().size() > 0);
        c.get().btnBack.performClick();
        close(c);
        // Eight seconds later the exit message is still the last one sent, so no text-id resend
        // followed the back press.
        idle(8000);
        assertEquals("acc2 10038 ", lastSent());
    }

    /** Waits for the server error tip, then for the screen to leave by itself, and lets its quit report (answered with an error) come back. */
    private void tipsAndLeaves(ActivityController<?> c) throws Exception {
        waitFor("tip", () -> ((BaseActivity) c.get()).dialog != null);
        assertEquals("服务器异常，请稍后再试", tipText());
        // The tip stays for three seconds before the screen finishes.
        idle(3000);
        assertTrue(c.get().isFinishing());
        close(c);
        waitForAnswers();
    }

    /** an error answer or none to the text request, or an error answer to the time-out report, tips and leaves. */
    @Test
    public void readerServerFailures() throws Exception {
        String info = pair(T1);
        // The quit report that each failure's leave sends is refused as well.
        server.refuse("game/quit", 500);
        for (int status : new int[] {500, 0}) {
            // Status 500 gives an error answer; the round with 0 is the no-answer case.
            server.refuse("commtest/getinitinfo", status);
            tipsAndLeaves(open(GameSpeakTestActivity.class, T1, info, false));
        }
        // Normal answers are restored so the reader can load its text and get as far as the call.
        // The refusals are then set again, since answerAsUsual cleared the earlier quit refusal.
        server.answerAsUsual();
        server.refuse("commtest/timeout", 500);
        server.refuse("game/quit", 500);
        ActivityController<GameSpeakTestActivity> c = confirmedReader(info);
        // 60 seconds without a verdict trigger the time-out report, whose error answer leads to
        // the same tip.
        idle(60000);
        tipsAndLeaves(c);
    }

    /** an error answer to "heard" tips and leaves, telling the partner. */
    @Test
    public void listenerServerFailure() throws Exception {
        ActivityController<GameSpeakTestBActivity> c = open(GameSpeakTestBActivity.class, T2, pair(T2), false);
        receive(YunxinMsgType.MPNIMManagerGameStateTextID, "1", null);
        waitFor("confirm", () -> StubNetwork.sent().size() > 0);
        // The refusals are set only after the confirm, so only the heard report fails.
        server.refuse("commtest/judgeread", 500);
        server.refuse("game/quit", 500);
        c.get().btnListenYes.performClick();
        tipsAndLeaves(c);
        // On leaving, the listener tells acc1 with state 10038.
        assertEquals("acc1 10038 ", lastSent());
    }

    /** the listener confirms the text id once and counts down; "heard" goes through the server to the partner and swaps roles. */
    @Test
    public void listenerJudgesAndSwaps() {
        GameSpeakTestBActivity b = open(GameSpeakTestBActivity.class, T2, pair(T2), false).get();
        receive(YunxinMsgType.MPNIMManagerGameStateTextID, "3", null);
        // The same id delivered twice must give one confirm. A second confirm would already
        // satisfy the size-over-one wait below and fail the T_R_B check.
        receive(YunxinMsgType.MPNIMManagerGameStateTextID, "3", null);
        waitFor("confirm", () -> StubNetwork.sent().size() > 0);
        assertEquals("acc1 10035 ", lastSent());
        assertTrue(b.speakLimtTime.getText().toString().matches("19|20"));
        b.btnListenYes.performClick();
        waitFor("next state", () -> StubNetwork.sent().size() > 1);
        // Heard goes through the server first, then T_R_B goes to acc1, and the listener reopens
        // as the exchanged reader with the same text id.
        assertEquals("acc1 10036 T_R_B ", lastSent());
        Intent reader = waitForStart(GameSpeakTestActivity.class);
        assertTrue(reader.getBooleanExtra("isExchange", false));
        assertEquals("3", reader.getStringExtra("txtId"));
    }

    /** "not heard" gives one more try, then MUFFLED; the swapped listener's "heard" enters the game; time-out ends UNSELECTED. */
    @Test
    public void listenerJudgePaths() {
        ActivityController<GameSpeakTestBActivity> c = open(GameSpeakTestBActivity.class, T2, pair(T2), false);
        GameSpeakTestBActivity b = c.get();
        receive(YunxinMsgType.MPNIMManagerGameStateTextID, "1", null);
        waitFor("confirm", () -> StubNetwork.sent().size() > 0);
        // The first "not heard" gives the partner one more try: a tip appears and T_R_A is sent.
        b.btnListenNo.performClick();
        waitFor("retry tip", () -> b.dialog != null);
        assertEquals("对方准备重新试音", tipText());
        assertEquals("acc1 10036 T_R_A ", lastSent());
        // The second "not heard" ends the pair as MUFFLED. isOthers is false because this side
        // decided.
        b.btnListenNo.performClick();
        Intent fail = waitForStart(GamePairFailActivity.class);
        assertEquals("MUFFLED", fail.getStringExtra("msgCode"));
        assertFalse(fail.getBooleanExtra("isOthers", true));
        assertEquals("acc1 10036 T_O MUFFLED", lastSent());
        close(c);

        // A second round with a new pair: T2 records its first-round verdict straight on the
        // server, then T1 opens the listener screen as the swapped round.
        String info = pair(T1);
        api(server, "commtest/judgeread?token=" + T2 + "&selection=1");
        c = open(GameSpeakTestBActivity.class, T1, info, true);
        c.get().btnListenYes.performClick();
        // In the swapped round, "heard" enters the game and sends T_F to acc2.
        assertEquals("试音成功，正在进入游戏...", waitForStart(WebViewActivity.class).getStringExtra("msg"));
        assertEquals("acc2 10036 T_F ", lastSent());
        close(c);

        open(GameSpeakTestBActivity.class, T1, info, true);
        // A swapped listener that gives no verdict times out and opens the fail screen with
        // msgCode UNSELECTED.
        idle(40000);
        assertEquals("UNSELECTED", waitForStart(GamePairFailActivity.class).getStringExtra("msgCode"));
    }

    /** a call is taken when idle and refused as busy in a call; the partner's exit ends; leaving quits and tells the partner. */
    @Test
    public void listenerCallsAndExits() {
        String info = pair(T2);
        ActivityController<GameSpeakTestBActivity> c = open(GameSpeakTestBActivity.class, T2, info, false);
        receive(YunxinMsgType.MPNIMManagerGameStateTextID, "1", null);
        AVChatData in = StubAVChatNetwork.incomingCall("acc1");
        waitFor("accepted", () -> StubAVChatNetwork.currentChatId() == in.getChatId());
        // The listener accepts the reader's call but keeps its own microphone muted.
        assertTrue(AVChatManager.getInstance().isLocalAudioMuted());
        StubAVChatNetwork.incomingCall("acc3");
        waitFor("busy", () -> StubAVChatNetwork.controlCommands().size() > 0);
        assertEquals(9, StubAVChatNetwork.controlCommands().get(0).command);
        receive(YunxinMsgType.MPNIMManagerPlayGameExit, "", null);
        // Here the hang-up, seen as chat id 0, is what is awaited; the tip text is not checked.
        waitFor("exit tip", () -> StubAVChatNetwork.currentChatId() == 0);
        idle(3000);
        assertTrue(c.get().isFinishing());
        close(c);

        c = open(GameSpeakTestBActivity.class, T2, info, false);
        receive(YunxinMsgType.MPNIMManagerGameStateTextID, "1", null);
        // The short pause lets the text id be handled before the back press.
        idle(200);
        c.get().btnBack.performClick();
        close(c);
        assertEquals("acc1 10038 ", lastSent());
        waitFor("quit", () -> server.user(T2).has("banuntil"));
    }
}
