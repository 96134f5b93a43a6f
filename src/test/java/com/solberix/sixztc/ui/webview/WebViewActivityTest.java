/*
 * Drives the game screen and the plain page screen under Robolectric and checks what each one
 * tells its page. Every page check reads the last url the WebView loaded, decoded by page() and
 * compared with a system answer built by sys(); both helpers are borrowed from
 * WebviewJSHandlerTest. game() signs in and builds a set-up WebViewActivity from a menu JSON whose
 * targeturl picks the content: an http url loads as given, and a relative one such as
 * game1/index.html loads as a file: url under sixztc/game. Partner IM messages come in through
 * StubNetwork.receive, and idle gives them time before the page is checked.
 */
package com.solberix.sixztc.ui.webview;

import static com.solberix.sixztc.ui.webview.WebviewJSHandlerTest.page;
import static com.solberix.sixztc.ui.webview.WebviewJSHandlerTest.sys;
import static com.solberix.sixztc.ui.webview.WebviewJSHandlerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.netease.nimlib.sdk.StubNetwork;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.solberix.sixztc.AppTestBase;
import com.solberix.sixztc.R;
import com.solberix.sixztc.yunxin.YunxinMsgType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The game screen and the plain page screen. */
public class WebViewActivityTest extends AppTestBase {

    /**
     * Signs in first, because the screen gets everything else from extras: selectmenu (the menu
     * JSON with code, title, targeturl and menutype 4), info (passed on to the page as pair info)
     * and msg (the loading tip text). setup() runs the activity through create, start and resume
     * before it is returned.
     */
    private ActivityController<WebViewActivity> game(String target) {
        signIn("seed-token-1");
        String menu = "{\"code\":\"game1\",\"menutitle\":\"六字通测\",\"targeturl\":\"" + target + "\",\"menutype\":4}";
        return Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("selectmenu", menu).putExtra("info", "{\"room\":\"r1\"}").putExtra("msg", "正在进入游戏")).setup();
    }

    /**
     * Builds an incoming P2P text whose remote extension holds only a state code, which is all
     * these tests vary; the empty body is not checked.
     */
    private static IMMessage partner(YunxinMsgType state) {
        IMMessage msg = MessageBuilder.createTextMessage("partner", SessionTypeEnum.P2P, "");
        msg.setRemoteExtension(Collections.<String, Object>singletonMap("state", state.value()));
        return msg;
    }

    /** the http game page opens under its title with a loading tip; once loaded it gets the pair info (224); Back asks the page (220) and stays; the page's ackback closes it. */
    @Test
    public void gamePageGetsPairInfoAndDecidesBack() {
        String url = server.base() + "/pages/help.html";
        WebViewActivity screen = game(url).get();
        WebView web = screen.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("六字通测", screen.txtTitle.getText().toString());
        assertEquals("正在进入游戏", text(screen.loadingTip, R.id.dialog_custom_message));
        // The shadow WebView does not call its client by itself, so the test fires onPageFinished
        // by hand; that step is what hides the tip and sends the pair info.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(screen.loadingTip.isShowing());
        // The info JSON arrives escaped inside the info string: {"room":"r1"} becomes
        // {\"room\":\"r1\"}, which the Java literal spells with three backslashes.
        assertEquals(sys(224, "{\\\"room\\\":\\\"r1\\\"}"), page(web));
        // Back is passed to the page as 220 instead of closing the screen, so the screen keeps
        // running until the page answers.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(sys(220, ""), page(web));
        // Only the page's ackback command, sent through the bound bridge, finishes the screen.
        assertFalse(screen.isFinishing());
        ((WebviewJSHandler) shadowOf(web).getJavascriptInterface("JavaScriptInterface")).nativeCommand("ackback", "");
        assertTrue(screen.isFinishing());
    }

    /** a local game opens from the game folder; only the partner's exit (IM 10038) reaches the page (213); the app going to the background and back gives 232 / 233; an unplugged headset turns the speaker on. */
    @Test
    public void localGameHearsPartnerAppAndHeadset() {
        ActivityController<WebViewActivity> controller = game("game1/index.html");
        WebView web = controller.get().findViewById(R.id.webview);
        String local = shadowOf(web).getLastLoadedUrl();
        // The file: prefix depends on the app's storage path, so only the scheme and the suffix
        // are checked, and the url itself is the assert message.
        assertTrue(local, local.startsWith("file:") && local.endsWith("/sixztc/game/game1/index.html"));
        // A confirm state is not passed on: the last loaded url stays the local game url. Only the
        // exit state that follows produces 213.
        StubNetwork.receive(partner(YunxinMsgType.MPNIMManagerGameStateConfirm));
        idle(100);
        assertEquals(local, shadowOf(web).getLastLoadedUrl());
        StubNetwork.receive(partner(YunxinMsgType.MPNIMManagerPlayGameExit));
        idle(100);
        assertEquals(sys(213, ""), page(web));
        // pause().stop() and then start().resume() stand for the app going to the background and
        // coming back.
        controller.pause().stop();
        assertEquals(sys(232, ""), page(web));
        controller.start().resume();
        assertEquals(sys(233, ""), page(web));
        // State 0 means the wired headset was unplugged. The screen reacts by turning the speaker
        // on in AVChatManager, and idle gives the broadcast time to arrive.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(100);
        assertTrue(AVChatManager.getInstance().speakerEnabled());
    }

    /** a plain page opens its url under its title, with the JS bridge bound to the screen. */
    @Test
    public void plainPageWithBridge() {
        String url = server.base() + "/pages/help.html";
        // NormalWebViewActivity takes its url and title straight from these extras. The bridge it
        // binds answers getVersion with 225 and the version string.
        NormalWebViewActivity screen = launch(NormalWebViewActivity.class, new Intent(app, NormalWebViewActivity.class)
                .putExtra("url", url).putExtra("title", "帮助"));
        WebView web = screen.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("帮助", screen.txtTitle.getText().toString());
        ((WebviewJSHandler) shadowOf(web).getJavascriptInterface("JavaScriptInterface")).nativeCommand("getVersion", "");
        assertEquals(sys(225, "1.25.2"), page(web));
    }
}
