package com.solberix.sixztc.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.solberix.sixztc.AppTestBase;
import com.solberix.sixztc.base.SixZTCApplication;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.http.ApiService;
import com.solberix.sixztc.http.ServiceGenerator;
import com.solberix.sixztc.ui.my.LoginActivity;
import com.solberix.sixztc.ui.my.RegisterActivity;
import com.solberix.sixztc.ui.webview.NormalWebViewActivity;


import org.junit.Test;

import java.util.List;

public class WelcomeTest extends AppTestBase {

    /** a stored token signs in, caches the account and profile, and opens the main screen. */
    @Test
    public void laterLaunchWithTokenOpensMain() {
        signIn("seed-token-1");
        launch(Welcome.class, null);
        waitForStart(MainV2Activity.class);
        assertNotNull(LocalDataHelper.getAccountInfo(app));
        assertNotNull(LocalDataHelper.getUserInfo(app));
        assertEquals(1, LocalDataHelper.getAccountInfo(app).getDatastatus());
    }

    /** the manifest's launcher activity runs in SixZTCApplication and shows its screen. */
    @Test
    public void launcherActivityShows() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        assertTrue(app instanceof SixZTCApplication);
        Activity first = launch(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), main);
        assertTrue(first instanceof Welcome);
        assertTrue(((Welcome) first).mStartBtn.isShown());
    }

    /** first launch shows the agreement; 开始 stores first_open, starts push and opens Login after 2 s. */
    @Test
    public void firstLaunchStartOpensLoginAfterTwoSeconds() {
        Welcome w = launch(Welcome.class, null);
        assertEquals(View.VISIBLE, w.mXieyiCon.getVisibility());
        w.mStartBtn.performClick();
        assertEquals("agree", LocalDataHelper.getSPValueByKey(app, "first_open"));
        idle(1900);
        assertNull(shadowOf(app).getNextStartedActivity());
        waitForStart(LoginActivity.class);
        assertFalse(SixZTCApplication.getInstance().push_deviceToken.isEmpty());
    }

    /** the agreement links open the pages with url and title; 不同意 closes without storing. */
    @Test
    public void agreementLinksAndDecline() {
        Welcome w = launch(Welcome.class, null);
        w.mXieyi.performClick();
        Intent page = waitForStart(NormalWebViewActivity.class);
        assertEquals("用户协议", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/licence1.html"));
        w.mYinsi.performClick();
        page = waitForStart(NormalWebViewActivity.class);
        assertEquals("隐私政策", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/licence2.html"));
        w.mNotAgree.performClick();
        assertTrue(w.isFinishing());
        assertEquals("", LocalDataHelper.getSPValueByKey(app, "first_open"));
    }

    /** no token, or a token the server doesn't know (404), leads to Login. */
    @Test
    public void noTokenOrUnknownTokenOpensLogin() {
        LocalDataHelper.saveSPInfo(app, "first_open", "agree");
        launch(Welcome.class, null);
        waitForStart(LoginActivity.class);
        signIn("unknown-token");
        launch(Welcome.class, null);
        waitForStart(LoginActivity.class);
    }

    /** a user whose data status is 0 gets the profile screen first, opened by the main screen. */
    @Test
    public void newUserOpensRegisterFirst() throws Exception {
        ApiService api = ServiceGenerator.getInstance().createService(ApiService.class);
        signIn(api.getToken("new-user").execute().body().getInfo().getToken());
        launch(Welcome.class, null);
        Intent main = waitForStart(MainV2Activity.class);
        assertTrue(main.getBooleanExtra("goregister", false));
        launch(MainV2Activity.class, main);
        waitForStart(RegisterActivity.class);
    }

    /** when the server answers sign-in or account info with an error code, or can't be reached, the main screen opens without the profile screen. */
    @Test
    public void loginFailureOpensMain() {
        signIn("seed-token-1");
        server.answer("account/login", 500);
        launch(Welcome.class, null);
        assertFalse(waitForStart(MainV2Activity.class).getBooleanExtra("goregister", true));
        server.answerAsUsual();
        server.answer("account/getinfo", 500);
        launch(Welcome.class, null);
        assertFalse(waitForStart(MainV2Activity.class).getBooleanExtra("goregister", true));
        ServiceGenerator.getInstance();
        server.stop();
        launch(Welcome.class, null);
        assertFalse(waitForStart(MainV2Activity.class).getBooleanExtra("goregister", true));
    }
}
