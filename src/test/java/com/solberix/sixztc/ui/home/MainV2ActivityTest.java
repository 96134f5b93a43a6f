/*
 * Drives the signed-in main screen under Robolectric, starting each test from home() and checking
 * results through started intents, dialogs, toasts and the URL each shadow WebView last loaded.
 * The tab pages are reached through HomeFragment.newInstance() and MyFragment.newInstance(), which
 * the tests treat as the very instances the running activity shows, so their views and lists are
 * read directly. Menu taps are routed by menutype, and pages opened inside the my tab or the
 * notice dialog are split between same-site and outside links.
 */
package com.solberix.sixztc.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.solberix.sixztc.AppTestBase;
import com.solberix.sixztc.R;
import com.solberix.sixztc.common.AppConfig;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.entity.HomeMenuModel;
import com.solberix.sixztc.entity.MessageEvent;
import com.solberix.sixztc.ui.game.PreJoinGameActivity;
import com.solberix.sixztc.ui.webview.NormalWebViewActivity;
import com.solberix.sixztc.ui.webview.WebViewActivity;
import com.solberix.sixztc.widget.NoticeDialogV2;

import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainV2ActivityTest extends AppTestBase {

    /**
     * Kept from home() so tabPagesRebuildAndRelease can drive the same activity through pause,
     * stop and destroy.
     */
    private ActivityController<MainV2Activity> screen;

    /** Signed in, games up to date (no update pending); the main screen with its menus loaded. */
    private MainV2Activity home() {
        signIn("seed-token-1");
        // The stored local game version and the one-entry game list must agree for no update to be
        // pending; localPagesRanksAndPendingUpdate forces the pending case by setting
        // isCheckedUpdate instead.
        LocalDataHelper.saveLocalGameVer(app, "1252");
        LocalDataHelper.saveGameInfo(app, "[{\"code\":\"game1\",\"version\":2}]");
        // setup() runs create, start, resume and visible, so both tab fragments attach and the
        // menu requests go out before the wait below.
        screen = Robolectric.buildActivity(MainV2Activity.class).setup();
        MainV2Activity main = screen.get();
        // Menus arrive asynchronously; without waiting for both game rows, later taps on list
        // position 1 could hit a list that is still filling.
        waitFor("menus", () -> HomeFragment.newInstance().listGame.size() == 2);
        return main;
    }

    /**
     * Throws if the id is missing from the dialog, since findViewById then returns null before
     * getText is called.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * JSONObject.quote turns the JSON into a JS string literal, so code 239 with info wxcode1
     * becomes onNativeMsg('system',"{\"code\":239,\"info\":\"wxcode1\"}"), exactly the URL the
     * page is expected to load.
     */
    private static String jsMsg(int code, String info) {
        return "javascript:onNativeMsg('system'," + JSONObject.quote("{\"code\":" + code + ",\"info\":\"" + info + "\"}") + ")";
    }

    /** tabs, IM login with the cached account, menus by location, notice; Back twice exits. */
    @Test
    public void mainScreenLoadsMenus() {
        // Cached IM credentials are what the LOGINED status check below relies on.
        LocalDataHelper.saveSPInfo(app, "accountinfo", "{\"wy_acc_id\":\"acc1\",\"wy_token\":\"wy1\",\"datastatus\":1}");
        MainV2Activity main = home();
        assertEquals("首页", main.homeTab.getTitleView(0).getText().toString());
        assertEquals("我的", main.homeTab.getTitleView(1).getText().toString());
        assertTrue(HomeFragment.newInstance().isAdded() && MyFragment.newInstance().isAdded());
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        HomeFragment home = HomeFragment.newInstance();
        // One banner entry and four grid cells, the split the test server's menus give by
        // location.
        assertEquals(1, home.banner.getChildCount());
        assertEquals(4, home.mGridView.getAdapter().getCount());
        assertEquals("六字通测", home.listGame.get(0).getData().get(0).getMenutitle());
        assertEquals(server.base() + "/pages/my.html", shadowOf(MyFragment.newInstance().mWebView).getLastLoadedUrl());
        // Hiding the dot before fetching again shows that getUserMenus itself turns it back on,
        // not the first load.
        main.homeTab.hideMsg(1);
        main.getUserMenus();
        waitFor("dot of the my tab", () -> main.homeTab.getMsgView(1).getVisibility() == View.VISIBLE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialogV2);
        // The first Back only raises the toast; the second, sent straight after, finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** without a network the main screen says so. */
    @Test
    public void offlineTip() {
        // Cleared before setup so the connectivity check during creation already sees no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainV2Activity main = home();
        assertEquals("网络未连接，请先连接网络!", text(main.dialog, R.id.dialog_custom_message));
    }

    /** banner, grid, one-entry game row and the "my account" entry open their screens by menutype. */
    @Test
    public void homeTapsRouteByMenuType() {
        home();
        HomeFragment home = HomeFragment.newInstance();
        // Banner entry 0 carries the help page, passed on as url and title extras.
        home.banner.getChildAt(0).performClick();
        Intent page = waitForStart(NormalWebViewActivity.class);
        assertEquals(server.base() + "/pages/help.html", page.getStringExtra("url"));
        assertEquals("六字通测玩法", page.getStringExtra("title"));
        // List position 1 is the game1 row; its menu goes to PreJoinGameActivity serialized as
        // JSON in selectmenu.
        home.listView.performItemClick(null, 1, 0);
        Intent game = waitForStart(PreJoinGameActivity.class);
        assertEquals("game1", new Gson().fromJson(game.getStringExtra("selectmenu"), HomeMenuModel.class).getCode());
        assertEquals(server.base() + "/pages/help.html", game.getStringExtra("helpurl"));
        home.getView().findViewById(R.id.myacountcon).performClick();
        assertEquals("我的", waitForStart(NormalWebViewActivity.class).getStringExtra("title"));
        // Grid cell 2 needs microphone and phone-state permissions; without them an alert is shown
        // instead of a screen.
        home.mGridView.performItemClick(null, 2, 0);
        idle(100);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dialog_alert_message).contains("麦克风"));
        // With both permissions granted, the same tap now reaches WebViewActivity.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        home.mGridView.performItemClick(null, 2, 0);
        assertEquals("自由练习", new Gson().fromJson(waitForStart(WebViewActivity.class).getStringExtra("selectmenu"),
                HomeMenuModel.class).getMenutitle());
    }

    /** Rules: a relative page url opens the local game file; menutype 3 opens the ranks; a pending update prompts instead. */
    @Test
    public void localPagesRanksAndPendingUpdate() {
        MainV2Activity main = home();
        HomeMenuModel local = new Gson().fromJson("{\"menutype\":1,\"targeturl\":\"game1/index.html\",\"menutitle\":\"本地\"}", HomeMenuModel.class);
        HomeFragment.newInstance().onItemClick(local);
        assertEquals("file:///" + AppConfig.getFullLocalPath("/game/") + "game1/index.html",
                waitForStart(NormalWebViewActivity.class).getStringExtra("url"));
        // Grid cell 3 is the menutype 3 entry that opens the ranks.
        HomeFragment.newInstance().mGridView.performItemClick(null, 3, 0);
        waitForStart(RankListActivity.class);
        // With an update marked pending, the banner tap that opened a page earlier must show the
        // update alert and start nothing.
        main.isCheckedUpdate = true;
        HomeFragment.newInstance().banner.getChildAt(0).performClick();
        idle(100);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dialog_alert_message).startsWith("一些必须的资源文件需要更新"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** the "my" tab page with the bridge; its links, a WeChat code (239) and a partner-app login (240). */
    @Test
    public void myTabPage() {
        MainV2Activity main = home();
        ((ViewGroup) main.homeTab.getChildAt(0)).getChildAt(1).performClick();
        // Selecting the second tab changes the screen title.
        assertEquals("个人详情", main.txtTitle.getText().toString());
        WebView web = MyFragment.newInstance().mWebView;
        assertEquals(server.base() + "/pages/my.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("JavaScriptInterface"));
        // Calling the WebViewClient directly stands in for a link tap; a same-site link opens a
        // new NormalWebViewActivity titled with the tab's name.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.base() + "/pages/help.html");
        Intent link = waitForStart(NormalWebViewActivity.class);
        assertEquals(server.base() + "/pages/help.html", link.getStringExtra("url"));
        assertEquals("我的", link.getStringExtra("title"));
        MessageEvent wechat = new MessageEvent(MessageEvent.EventBusNotiType.OnWeChatLogin);
        wechat.msg = "wxcode1";
        EventBus.getDefault().post(wechat);
        // Gives the EventBus delivery time to run before the page's last URL is read.
        idle(100);
        assertEquals(jsMsg(239, "wxcode1"), shadowOf(web).getLastLoadedUrl());
        // A grant with authrizedType 100 forwards its uuId to the page as code 240.
        main.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("user",
                "{\"uuId\":\"zd1\",\"portrait\":\"\",\"userName\":\"小张\",\"authrizedType\":100}"));
        assertEquals(jsMsg(240, "zd1"), shadowOf(web).getLastLoadedUrl());
    }

    /** the shared tab pages take a new view (EventBus registration included) and let the old screen go. */
    @Test
    public void tabPagesRebuildAndRelease() {
        MainV2Activity main = home();
        FragmentManager fm = main.getSupportFragmentManager();
        // Detach then attach rebuilds the fragment's view; the EventBus check below shows
        // registration is redone on the new view.
        fm.beginTransaction().detach(MyFragment.newInstance()).commitNow();
        fm.beginTransaction().attach(MyFragment.newInstance()).commitNow();
        assertTrue(EventBus.getDefault().isRegistered(MyFragment.newInstance()));
        // After destroy the views and adapter are released while listGame keeps its two rows for
        // the next screen.
        screen.pause().stop().destroy();
        HomeFragment home = HomeFragment.newInstance();
        assertNull(home.banner);
        assertNull(home.mAdapter);
        assertEquals(2, home.listGame.size());
    }

    /** Rules: a partner-app answer of another authrizedType is a failure; a broken one is dropped. */
    @Test
    public void partnerLoginFailures() {
        MainV2Activity main = home();
        // Remembered so the failures below can be shown not to have sent the page anything.
        String url = shadowOf(MyFragment.newInstance().mWebView).getLastLoadedUrl();
        // An answer missing authrizedType is dropped without any toast.
        main.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("user", "{\"uuId\":\"zd1\"}"));
        assertNull(ShadowToast.getTextOfLatestToast());
        main.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("user",
                "{\"uuId\":\"zd1\",\"portrait\":\"\",\"userName\":\"小张\",\"authrizedType\":101}"));
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals(url, shadowOf(MyFragment.newInstance().mWebView).getLastLoadedUrl());
    }

    /** the notice pop-up shows the notice page with the bridge, its own site's links in it, others in the browser; the close icon shuts it. */
    @Test
    public void noticeDialog() {
        home();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        WebView page = notice.findViewById(R.id.notice);
        assertEquals(server.base() + "/pages/notice.html", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("JavaScriptInterface"));
        // The notice WebView allows mixed content in compatibility mode.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.getSettings().getMixedContentMode());
        // An outside link leaves the page on notice.html and goes out as an ACTION_VIEW intent for
        // the browser.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/ad.html");
        assertEquals(server.base() + "/pages/notice.html", shadowOf(page).getLastLoadedUrl());
        Intent out = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://elsewhere.example/ad.html", out.getDataString());
        // A link on the server's own site loads inside the dialog's WebView.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.base() + "/pages/help.html");
        assertEquals(server.base() + "/pages/help.html", shadowOf(page).getLastLoadedUrl());
        notice.findViewById(R.id.notice_close).performClick();
        assertFalse(notice.isShowing());
    }
}
