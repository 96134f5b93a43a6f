/*
 * Checks BaseActivity behaviour through NormalWebViewActivity screens opened on a help page of the
 * local server. The cases cover the hidden server switch on the header, the tip and prompt
 * dialogs, the loading spinner, the back button, and push start-up with its device token reaching
 * the login call. Timing is checked by moving the main looper's clock forward with idle.
 */
package com.solberix.sixztc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.solberix.sixztc.AppTestBase;
import com.solberix.sixztc.R;
import com.solberix.sixztc.common.AppConfig;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.http.ServiceGenerator;
import com.solberix.sixztc.ui.home.Welcome;
import com.solberix.sixztc.ui.my.LoginActivity;
import com.solberix.sixztc.ui.webview.NormalWebViewActivity;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class BaseActivityTest extends AppTestBase {

    private NormalWebViewActivity page() {
        Intent intent = new Intent(app, NormalWebViewActivity.class).putExtra("url", server.base() + "/pages/help.html");
        return launch(NormalWebViewActivity.class, intent.putExtra("title", "帮助"));
    }

    /** the fifth tap on the header switches to the test server, clears user and game data, opens Login. */
    @Test
    public void fifthHeaderTapSwitchesServer() throws Exception {
        signIn("seed-token-1");
        // Game data, a game version and an unpacked game file are set up first, so the test can
        // see the switch clear all three.
        LocalDataHelper.saveGameInfo(app, "[{\"code\":\"game1\",\"version\":2}]");
        LocalDataHelper.saveLocalGameVer(app, "3");
        File game = new File(AppConfig.getFullLocalPath("/game/game1/index.html"));
        game.getParentFile().mkdirs();
        assertTrue(game.createNewFile());
        NormalWebViewActivity screen = page();
        // Before the switch the right header button is hidden; after it, a fresh screen shows it.
        assertEquals(View.INVISIBLE, screen.btnRight.getVisibility());
        // Kept so the test can check that the switch replaces the API service instance.
        ServiceGenerator before = ServiceGenerator.getInstance();
        for (int i = 0; i < 4; i++) {
            screen.btnChangeDev.performClick();
        }
        // Four taps are not enough: the flag stays off and no screen is started.
        assertFalse(LocalDataHelper.getDevStatus(app));
        assertNull(shadowOf(app).getNextStartedActivity());
        screen.btnChangeDev.performClick();
        assertTrue(LocalDataHelper.getDevStatus(app));
        // The switch also signs the user out; the token reads as empty, the same value a missing
        // key gives.
        assertEquals("", LocalDataHelper.getSPValueByKey(app, "token"));
        assertNull(LocalDataHelper.getGameInfo(app));
        assertEquals("", LocalDataHelper.getLocalGameVer(app));
        assertFalse(game.exists());
        assertNotSame(before, ServiceGenerator.getInstance());
        assertEquals("已经切换至测试环境", ShadowToast.getTextOfLatestToast());
        // Other starts are skipped until Login appears; the old screen then finishes.
        waitForStart(LoginActivity.class);
        assertTrue(screen.isFinishing());
        screen = page();
        assertEquals("测", screen.btnRight.getText().toString());
        assertEquals(View.VISIBLE, screen.btnRight.getVisibility());
    }

    /** tips close after 3 s, 6 s or the given time; the callback tip calls back after 3 s. */
    @Test
    public void tipsCloseOnTime() {
        BaseActivity screen = page();
        screen.showToast("a");
        tipOpenUntil(screen, 3000);
        screen.showLongToast("b");
        tipOpenUntil(screen, 6000);
        // The last argument counts seconds, so 1 keeps the tip up for 1000 ms.
        screen.showAlertTips("", "c", true, 1);
        tipOpenUntil(screen, 1000);
        final boolean[] called = new boolean[1];
        screen.showAlertTips("", "d", true, () -> called[0] = true);
        // The user cannot cancel the callback tip, so its timer alone ends it and fires the
        // callback.
        assertFalse(shadowOf(screen.dialog).isCancelable());
        tipOpenUntil(screen, 3000);
        assertTrue(called[0]);
    }

    /**
     * idle moves in 100 ms steps, so for 3000 the tip must still show at 2800 ms and be gone by
     * 3100 ms.
     */
    private void tipOpenUntil(BaseActivity screen, long ms) {
        idle(ms - 200);
        assertTrue(screen.dialog.isShowing());
        idle(300);
        assertFalse(screen.dialog.isShowing());
    }

    /** the two-button prompt calls the tapped button's listener; spinner; header back closes. */
    @Test
    public void promptSpinnerAndBack() {
        BaseActivity screen = page();
        final String[] tapped = new String[1];
        screen.showAlertDialog("t", "m", "取消", "确定", v -> tapped[0] = "left", v -> tapped[0] = "right");
        assertTrue(screen.alertDialog.isShowing());
        screen.alertDialog.findViewById(R.id.dialog_alert_right).performClick();
        assertEquals("right", tapped[0]);
        // The closing comes from showAlertDialog's handling, since the prompt's buttons only call
        // their listeners.
        assertFalse(screen.alertDialog.isShowing());
        screen.showLoading();
        assertTrue(screen.hud.isShowing());
        screen.dismissLoading();
        assertFalse(screen.hud.isShowing());
        screen.btnBack.performClick();
        assertTrue(screen.isFinishing());
    }

    /** each screen starts push; the push device token goes to the server with Account/Login. */
    @Test
    public void pushStartAndDeviceTokenSentWithLogin() {
        // Read first so that only the one start added by Welcome is counted.
        int starts = PushAgent.getInstance(app).getAppStarts();
        signIn("seed-token-1");
        SixZTCApplication.getInstance().InitConfig();
        // Runs the main looper so the push device token is set before it is read.
        idle(100);
        String pushToken = SixZTCApplication.getInstance().push_deviceToken;
        assertFalse(pushToken.isEmpty());
        launch(Welcome.class, null);
        assertEquals(starts + 1, PushAgent.getInstance(app).getAppStarts());
        // Login goes over HTTP on other threads, so the test polls the server's record of this
        // user.
        waitFor("login", () -> server.user("seed-token-1").has("login"));
        assertEquals(pushToken, server.user("seed-token-1").getAsJsonObject("login").get("devicetoken").getAsString());
    }
}
