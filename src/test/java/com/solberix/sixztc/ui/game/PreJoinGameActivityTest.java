package com.solberix.sixztc.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.solberix.sixztc.AppTestBase;
import com.solberix.sixztc.R;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.http.ServiceGenerator;
import com.solberix.sixztc.stubserver.StubServer;
import com.solberix.sixztc.ui.webview.NormalWebViewActivity;
import com.solberix.sixztc.ui.webview.WebViewActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;

/** Its static helpers serve the other game screen tests too. */
public class PreJoinGameActivityTest extends AppTestBase {

    static final String T1 = "seed-token-1";
    static final String T2 = "seed-token-2";

    /** A call to the stand-in server made directly, as the partner's app would make it. */
    static JsonObject api(StubServer s, String call) {
        try (InputStreamReader in = new InputStreamReader(new URL(s.base() + "/api/" + call).openStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The home menu entry of a game, as MainV2Activity hands it on. */
    static String menu(String code) {
        return "{\"code\":\"" + code + "\",\"menutitle\":\"六字通测\",\"targeturl\":\"game1/index.html\",\"menutype\":2}";
    }

    /** The text of the latest tip (BaseActivity.dialog). */
    static String tipText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_message)).getText().toString();
    }

    private PreJoinGameActivity open(String token, String code) {
        signIn(token);
        LocalDataHelper.saveSPInfo(app, "accountinfo", api(server, "account/getinfo?token=" + token).get("info").toString());
        PreJoinGameActivity pj = launch(PreJoinGameActivity.class, new Intent()
                .putExtra("selectmenu", menu(code)).putExtra("helpurl", server.base() + "/pages/help.html"));
        waitFor("game info", () -> !"加载中...".contentEquals(pj.txtGameSubTitle.getText())
                || pj.isFinishing() || pj.dialog != null);
        return pj;
    }

    /** title, help on the first visit, then join (IM relogin first) queues the user and opens pairing with the tips. */
    @Test
    public void joinOpensPairing() {
        PreJoinGameActivity pj = open(T1, "game1");
        assertEquals("六字通测", pj.txtTitle.getText().toString());
        assertEquals(server.base() + "/pages/help.html", waitForStart(NormalWebViewActivity.class).getStringExtra("url"));
        assertTrue(pj.btnJoin.isEnabled());
        grantMicAndPhone();
        pj.btnJoin.performClick();
        Intent pair = waitForStart(GamePairActivity.class);
        assertEquals("3", pair.getStringExtra("gameLevel"));
        assertTrue(pair.getStringExtra("tips").contains("正在为你寻找队友"));
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals(0, api(server, "game/getpairresult?token=" + T1).getAsJsonObject("info").get("result").getAsInt());
    }

    /** help opens by itself only on the first visit per game code; later the link opens it. */
    @Test
    public void helpOpensByItselfOnce() {
        open(T1, "game1");
        waitForStart(NormalWebViewActivity.class);
        PreJoinGameActivity again = open(T1, "game1");
        assertNull(shadowOf(app).getNextStartedActivity());
        again.txtHelp.performClick();
        assertEquals("帮助", waitForStart(NormalWebViewActivity.class).getStringExtra("title"));
    }

    private void grantMicAndPhone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    /** join (after the IM relogin too) asks for the mic and phone permissions first and joins once they are granted. */
    @Test
    public void joinAsksForPermissions() {
        PreJoinGameActivity pj = open(T1, "quick");
        waitForStart(NormalWebViewActivity.class); // the help, on the first visit
        pj.btnJoin.performClick();
        waitFor("IM relogin", () -> NIMClient.getStatus() == StatusCode.LOGINED);
        idle(500);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(pj).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(pj.btnJoin.isEnabled());
        shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, server.hits("game/join"));
        grantMicAndPhone();
        pj.btnJoin.performClick();
        assertEquals("1", waitForStart(GamePairActivity.class).getStringExtra("gameLevel"));
    }

    /** the highest allowed level is preselected, higher ones are greyed and can't be picked, one level is fixed, none is "0". */
    @Test
    public void levelChoice() {
        PreJoinGameActivity pj = open(T2, "game1");
        assertEquals("中级", pj.btnSelectLevel.getText().toString());
        pj.btnSelectLevel.performClick();
        idle(200);
        ListView list = pj.mLevelDialog.getDialog().findViewById(R.id.dialog_bottom_list);
        assertEquals(3, list.getAdapter().getCount());
        TextView top = (TextView) list.getAdapter().getView(2, null, list);
        assertEquals(pj.getColor(R.color.colorGray), top.getCurrentTextColor());
        list.performItemClick(null, 2, 2);
        assertEquals("2", pj.mSelectLevel);
        assertTrue(pj.mLevelDialog.isAdded());
        list.performItemClick(null, 0, 0);
        idle(200);
        assertEquals("初级", pj.btnSelectLevel.getText().toString());
        assertEquals("1", pj.mSelectLevel);
        assertFalse(pj.mLevelDialog.isAdded());

        pj = open(T2, "quick");
        assertFalse(pj.btnSelectLevel.isEnabled());
        assertEquals("初级", pj.btnSelectLevel.getText().toString());
        assertEquals("1", pj.mSelectLevel);

        pj = open(T2, "free");
        assertEquals(View.INVISIBLE, pj.btnSelectLevel.getVisibility());
        assertEquals("0", pj.mSelectLevel);
    }

    /** not started counts down to the start with join off; ended hides join; 606 shows the message and closes. */
    @Test
    public void gameStates() {
        PreJoinGameActivity pj = open(T1, "soon");
        assertEquals("尚未开始", pj.txtGameSubTitle.getText().toString());
        assertEquals("距离开始时间：", pj.gameTimeDesc.getText().toString());
        assertFalse(pj.btnJoin.isEnabled());
        long left = pj.gameTime.getRemainTime();
        assertTrue(left > 29 * 60000 && left <= 30 * 60000);

        pj = open(T1, "over");
        assertEquals("已经结束", pj.txtGameSubTitle.getText().toString());
        assertEquals(View.GONE, pj.gameJoinCon.getVisibility());

        pj = open(T1, "nosuch");
        assertEquals("游戏不存在或已下架", tipText());
        idle(3000);
        assertTrue(pj.isFinishing());
    }

    /** a game that starts while its screen is open shows the level choice once the refetch finds it running. */
    @Test
    public void startingGameShowsLevelChoice() throws Exception {
        PreJoinGameActivity pj = open(T2, "soon");
        assertEquals(View.INVISIBLE, pj.bgSelectLevel.getVisibility());
        byte[] running = api(server, "game/getgameinfo?token=" + T2 + "&gamecode=game1").toString().getBytes("UTF-8");
        HttpServer later = serve(() -> running);
        System.setProperty("sixztc.server", "http://127.0.0.1:" + later.getAddress().getPort());
        ServiceGenerator.resetAPIService();
        try {
            pj.gameTime.start(100); // the countdown to the start runs out
            waitFor("running", () -> "正在进行中".contentEquals(pj.txtGameSubTitle.getText()));
            assertEquals(View.VISIBLE, pj.bgSelectLevel.getVisibility());
            assertEquals("中级", pj.btnSelectLevel.getText().toString());
        } finally {
            System.setProperty("sixztc.server", server.base());
            later.stop(0);
        }
    }

    /** a user already paired for a game without a voice test goes straight into the game. */
    @Test
    public void pairedUserEntersGame() {
        api(server, "game/join?token=" + T2 + "&gamecode=quick&level=1");
        api(server, "game/join?token=" + T1 + "&gamecode=quick&level=1");
        PreJoinGameActivity pj = open(T1, "quick");
        Intent game = waitForStart(WebViewActivity.class);
        assertTrue(game.getStringExtra("info").contains("\"role\":\"B\""));
        assertEquals(menu("quick"), game.getStringExtra("selectmenu"));
        assertTrue(pj.isFinishing());
    }

    /** after quitting a game the user is banned: join answers 422 with the ban text, counting down. */
    @Test
    public void bannedJoinShowsCountdown() {
        api(server, "game/join?token=" + T1 + "&gamecode=game1&level=1");
        api(server, "game/quit?token=" + T1 + "&reason=QUIT");
        PreJoinGameActivity pj = open(T1, "game1");
        grantMicAndPhone();
        pj.btnJoin.performClick();
        waitFor("ban text", () -> pj.dialog != null);
        assertTrue(tipText().startsWith("因违规退出，当前账号禁言一分钟。\n\n剩于时间："));
    }
}
