/*
 * Drives GamePairActivity against the local server. Users T1 and T2 join queues through direct API
 * calls while the screen polls for a pair. The tests then follow where the screen goes next: the
 * reader or listener screen, the game page, or closing after errors and exits. Each case destroys
 * its controllers at the end.
 */
package com.solberix.sixztc.ui.game;

import static com.solberix.sixztc.ui.game.PreJoinGameActivityTest.T1;
import static com.solberix.sixztc.ui.game.PreJoinGameActivityTest.T2;
import static com.solberix.sixztc.ui.game.PreJoinGameActivityTest.api;
import static com.solberix.sixztc.ui.game.PreJoinGameActivityTest.menu;
import static com.solberix.sixztc.ui.game.PreJoinGameActivityTest.tipText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.solberix.sixztc.AppTestBase;
import com.solberix.sixztc.ui.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GamePairActivityTest extends AppTestBase {

    /**
     * Queues the given user straight on the server at level 1 and returns the JSON answer.
     */
    private JsonObject join(String token, String code) {
        return api(server, "game/join?token=" + token + "&gamecode=" + code + "&level=1");
    }

    /**
     * The server's code for this user's pairing state; pairingRoutes reads 200 as queued.
     */
    private int pairCode(String token) {
        return api(server, "game/getpairresult?token=" + token).get("code").getAsInt();
    }

    /**
     * Signs in first so the screen acts as that user, and returns the controller so a test can
     * pause, resume or destroy the screen.
     */
    private ActivityController<GamePairActivity> start(String token, String code, String tips) {
        signIn(token);
        return Robolectric.buildActivity(GamePairActivity.class, new Intent().putExtra("selectmenu", menu(code))
                .putExtra("gameLevel", "1").putExtra("tips", tips)).setup();
    }

    private GamePairActivity open(String token, String code, String tips) {
        return start(token, code, tips).get();
    }

    /** wait text and rotating tips; polling finds the partner who joins later, and the first queued reads. */
    @Test
    public void pairingOpensReaderScreen() {
        // Takes the tips from the info object of the join answer.
        JsonObject tips = join(T1, "game1").getAsJsonObject("info");
        tips.addProperty("ti", 0.2); // seconds per tip, on a real timer: short, so the test need not wait 3 s
        ActivityController<GamePairActivity> c = start(T1, "game1", tips.toString());
        GamePairActivity gp = c.get();
        assertEquals("正在为你寻找队友，请稍候", gp.txtSubTitle.getText().toString());
        // The first tip shown is a fixed text, and the wait ends once another tip replaces it.
        waitFor("next tip", () -> gp.txtTips.length() > 0 && !"读的人要吐字清楚".contentEquals(gp.txtTips.getText()));
        // Lets polling run for a while with no partner before T2 joins.
        idle(2000);
        join(T2, "game1");
        Intent reader = waitForStart(GameSpeakTestActivity.class);
        // T1 was queued first, so it gets role A and the reader screen.
        assertTrue(reader.getStringExtra("info").matches(".*\"role\":\"A\".*\"nickname\":\"芳芳\".*"));
        assertEquals(menu("game1"), reader.getStringExtra("selectmenu"));
        assertTrue(gp.isFinishing());
        c.pause().stop().destroy();
    }

    /** not queued (602) joins again; then commtest 0 opens the game, role B the listener; 601 closes. */
    @Test
    public void pairingRoutes() {
        ActivityController<GamePairActivity> game = start(T1, "quick", null);
        // Waits until the screen's own join has queued T1 before T2 joins.
        waitFor("queued", () -> pairCode(T1) == 200);
        join(T2, "quick");
        assertEquals("正在进入游戏...", waitForStart(WebViewActivity.class).getStringExtra("msg"));
        // Frees T1 on the server so it can queue again for game1.
        api(server, "game/quit?token=" + T1 + "&reason=TIMEOUT");

        // This time T2 waits first, so T1 arrives later as role B and gets the listener screen.
        join(T2, "game1");
        ActivityController<GamePairActivity> listener = start(T1, "game1", null);
        assertTrue(waitForStart(GameSpeakTestBActivity.class).getStringExtra("info").contains("\"role\":\"B\""));
        game.pause().stop().destroy(); // their tips run on a timer thread till then
        listener.pause().stop().destroy();

        shadowOf(app).clearNextStartedActivities();
        // The server does not know this game code, and the screen closes without starting
        // anything.
        GamePairActivity gp = open("seed-token-3", "nosuch", null);
        waitFor("close", gp::isFinishing);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** pausing and resuming keeps one poll going; a failed join after 602 tips and closes. */
    @Test
    public void pollingAfterPauseAndFailedJoin() throws Exception {
        join(T1, "game1");
        ActivityController<GamePairActivity> c = start(T1, "game1", null);
        waitFor("polls", () -> server.hits("game/getpairresult") >= 2);
        // Makes sure no poll is in flight when the screen pauses and resumes.
        waitForAnswers();
        c.pause().resume();
        int before = server.hits("game/getpairresult");
        idle(5000);
        int polls = server.hits("game/getpairresult") - before;
        // Bounds the polls over 5 s of looper time, so a resume that added a second poll alongside
        // the first would show up here.
        assertTrue(String.valueOf(polls), polls <= 6);
        c.pause().stop().destroy();

        // From here the server fails game/join. T2 is not queued, so the screen's 602 path tries
        // to join again and fails.
        server.refuse("game/join", 0);
        GamePairActivity gp = open(T2, "game1", null);
        waitFor("failure tip", () -> gp.dialog != null);
        assertEquals("服务器异常，请稍后再试", tipText());
        // The failure tip closes the screen once its 3 s have passed.
        idle(3000);
        assertTrue(gp.isFinishing());
    }

    /** exit by button cancels and closes; by header with a failing cancel tells so; by Back once paired says so. */
    @Test
    public void exitRoutes() {
        join(T1, "game1");
        ActivityController<GamePairActivity> c = start(T1, "game1", null);
        // Exit by the button while queued.
        c.get().btnExit.performClick();
        waitFor("close", c.get()::isFinishing);
        c.pause().stop().destroy();

        // The server does not know this token, so the cancel call behind the header back fails.
        GamePairActivity stranger = open("unknown-token", "game1", null);
        stranger.btnBack.performClick();
        waitFor("failure tip", () -> stranger.dialog != null);
        assertEquals("退出失败，请重试", tipText());

        join(T1, "game1");
        GamePairActivity paired = open(T1, "game1", null);
        // T2 joining pairs the open screen, so Back now only shows a tip.
        join(T2, "game1");
        paired.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("paired tip", () -> paired.dialog != null);
        assertEquals("您已经配对成功，请稍等！", tipText());
    }
}
