package com.solberix.sixztc.ui.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.StubAVChatNetwork;
import com.solberix.sixztc.AppTestBase;
import com.solberix.sixztc.R;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.ui.my.LoginActivity;
import com.solberix.sixztc.zdlogin.ThirdPartyLogin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The JS bridge as a page in a plain page screen uses it. */
public class WebviewJSHandlerTest extends AppTestBase {

    /**
     * open() reassigns these fields; logoutClosesScreensAndOpensLogin calls it a second time,
     * after which they point at the second screen.
     */
    private NormalWebViewActivity screen;
    private WebView web;
    private WebviewJSHandler js;

    @Before
    public void open() {
        signIn("seed-token-1");
        screen = launch(NormalWebViewActivity.class, new Intent(app, NormalWebViewActivity.class)
                .putExtra("url", server.base() + "/pages/my.html").putExtra("title", "我的"));
        web = screen.findViewById(R.id.webview);
        // The bridge object is taken from the shadow so the tests can call nativeCommand directly,
        // as the page's JavaScript would.
        js = (WebviewJSHandler) shadowOf(web).getJavascriptInterface("JavaScriptInterface");
    }

    /** The page's last loaded url with toJsStringLiteral's \\uXXXX escapes decoded. */
    static String page(WebView web) {
        String u = shadowOf(web).getLastLoadedUrl();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < u.length(); i++) {
            if (u.startsWith("\\u", i)) {
                sb.append((char) Integer.parseInt(u.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                sb.append(u.charAt(i));
            }
        }
        return sb.toString();
    }

    static String sys(int code, String info) {
        // Gives the exact url the bridge loads for a system answer: code goes in bare and info in
        // quotes, so info that is itself JSON has to be passed already escaped, as
        // WebViewActivityTest does for 224.
        return "javascript:onNativeMsg('system','{\"code\":" + code + ",\"info\":\"" + info + "\"}')";
    }

    static String text(Dialog dialog, int id) {
        // Reads the text of the TextView with this id inside the dialog's layout.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** the page reads token, version and stored values, and sets the token, title and clipboard. */
    @Test
    public void commandsAnswerThePage() {
        js.nativeCommand("gettoken", "");
        assertEquals(sys(223, "seed-token-1"), page(web));
        js.nativeCommand("getVersion", "");
        assertEquals(sys(225, "1.25.2"), page(web));
        // setValue stores under key invite, and getValue answers 237 with key and value joined by
        // an underscore: invite_abc.
        js.nativeCommand("setValue", "{\"key\":\"invite\",\"value\":\"abc\"}");
        js.nativeCommand("getValue", "{\"key\":\"invite\"}");
        assertEquals(sys(237, "invite_abc"), page(web));
        // updateToken replaces the stored token, so the following gettoken answers with
        // seed-token-2.
        js.nativeCommand("updateToken", "{\"token\":\"seed-token-2\"}");
        js.nativeCommand("gettoken", "");
        assertEquals(sys(223, "seed-token-2"), page(web));
        js.nativeCommand("setTitle", "{\"title\":\"排行\"}");
        assertEquals("排行", screen.txtTitle.getText().toString());
        js.nativeCommand("copy", "{\"text\":\"邀请码abc\"}");
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码abc", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** msgbox shows a tip (tile, else title) for t seconds; dialogBox's buttons answer 221 / 222. */
    @Test
    public void dialogsShowAndAnswer() {
        // t is a string holding seconds; idle(1100) moves the clock just past one second, so the
        // tip has closed by the next check.
        js.nativeCommand("msgbox", "{\"tile\":\"提示\",\"msg\":\"内容\",\"t\":\"1\"}");
        assertEquals("提示", text(screen.dialog, R.id.dialog_custom_title));
        assertEquals("内容", text(screen.dialog, R.id.dialog_custom_message));
        idle(1100);
        assertFalse(screen.dialog.isShowing());
        js.nativeCommand("msgbox", "{\"title\":\"标题\",\"msg\":\"m\"}");
        assertEquals("标题", text(screen.dialog, R.id.dialog_custom_title));
        String box = "{\"title\":\"t\",\"msg\":\"m\",\"lbtn\":\"取消\",\"rbtn\":\"确定\"}";
        js.nativeCommand("dialogBox", box);
        // The prompt is taken as the latest dialog shown.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("取消", text(prompt, R.id.dialog_alert_left));
        // The left button answers 221 and closes the prompt; a second prompt is then opened to
        // check the right button's 222.
        prompt.findViewById(R.id.dialog_alert_left).performClick();
        assertEquals(sys(221, ""), page(web));
        assertFalse(prompt.isShowing());
        js.nativeCommand("dialogBox", box);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_right).performClick();
        assertEquals(sys(222, ""), page(web));
    }

    /** joinRoom 229 without the room, else 228 with its chat id; createRoom 226, also when it exists; leaveRoom 230, then 231. */
    @Test
    public void voiceRoomsAnswer() {
        // Before any createRoom, joining r1 answers 229; idle(100) gives the voice stub time to
        // reply.
        js.nativeCommand("joinRoom", "{\"name\":\"r1\"}");
        idle(100);
        assertEquals(sys(229, ""), page(web));
        js.nativeCommand("createRoom", "{\"name\":\"r1\"}");
        idle(100);
        assertEquals(sys(226, ""), page(web));
        js.nativeCommand("joinRoom", "{\"name\":\"r1\"}");
        idle(100);
        // A join that succeeds answers 228 with the stub's current chat id as info, and it turns
        // the stub's RTC on.
        assertEquals(sys(228, String.valueOf(StubAVChatNetwork.currentChatId())), page(web));
        assertTrue(StubAVChatNetwork.rtcEnabled());
        // Creating r1 a second time still answers 226, so an existing room is not treated as an
        // error.
        js.nativeCommand("createRoom", "{\"name\":\"r1\"}");
        idle(100);
        assertEquals(sys(226, ""), page(web));
        js.nativeCommand("leaveRoom", "{\"name\":\"r1\"}");
        idle(100);
        assertEquals(sys(230, ""), page(web));
        assertFalse(StubAVChatNetwork.rtcEnabled());
        // A second leave, after the first one turned RTC off, answers 231 instead of 230.
        js.nativeCommand("leaveRoom", "{\"name\":\"r1\"}");
        idle(100);
        assertEquals(sys(231, ""), page(web));
    }

    /** nativeSendMsg GETs or POSTs a page-relative url at the server and hands back its reply; 212 when it fails. */
    @Test
    public void sendMsgProxiesToServer() {
        // The path arrives URL-encoded: game%2Fstate%3Fid%3D7 decodes to game/state?id=7. The
        // reply, which echoes the path and query, shows that the bridge decodes it and sends it to
        // the server. An empty second argument makes a GET.
        js.nativeSendMsg("game%2Fstate%3Fid%3D7", "");
        waitFor("GET reply", () -> page(web).startsWith("javascript:onNativeMsg('server',"));
        assertTrue(page(web), page(web).contains("\"path\":\"/game/state\",\"query\":{\"id\":\"7\"}"));
        // A non-empty second argument is the encoded body and makes a POST. %7B%22score%22%3A5%7D
        // decodes to {"score":5}, which comes back escaped inside the reply's body string.
        js.nativeSendMsg("game/save", "%7B%22score%22%3A5%7D");
        waitFor("POST reply", () -> page(web).contains("/game/save"));
        assertTrue(page(web), page(web).contains("\"body\":\"{\\\"score\\\":5}\""));
        // Once the server is stopped, the request fails and the bridge answers 212 with empty
        // info.
        server.stop();
        js.nativeSendMsg("game/state", "");
        waitFor("failure", () -> page(web).equals(sys(212, "")));
    }

    /** logout clears the user, closes the other screens (AppManager) and this one, and opens Login. */
    @Test
    public void logoutClosesScreensAndOpensLogin() {
        // The first screen is kept in other before open() launches a second one, so the check can
        // show that logout closes both.
        NormalWebViewActivity other = screen;
        open();
        js.nativeCommand("logout", "");
        // After logout the stored token reads as an empty string.
        assertEquals("", LocalDataHelper.getSPValueByKey(app, "token"));
        assertTrue(other.isFinishing());
        assertTrue(screen.isFinishing());
        waitForStart(LoginActivity.class);
    }

    /** gotoStore opens the market page; loginWX without WeChat tips; loginZD asks the partner app; exit closes. */
    @Test
    public void commandsThatLeaveTheApp() {
        js.nativeCommand("gotoStore", "");
        // gotoStore starts a market: url carrying the app's package id.
        assertEquals("market://details?id=com.solberix.sixztc", shadowOf(app).getNextStartedActivity().getDataString());
        // No WeChat app is installed here, so loginWX only shows the install tip in screen.dialog.
        js.nativeCommand("loginWX", "");
        assertEquals("请先安装微信再使用本应用.", text(screen.dialog, R.id.dialog_custom_message));
        // Registering an activity that resolves ThirdPartyLogin.ACTION_AUTHORIZE lets loginZD find
        // the partner app; the screen then starts it for a result with request code 0.
        ResolveInfo partner = new ResolveInfo();
        partner.activityInfo = new ActivityInfo();
        partner.activityInfo.packageName = "com.solberix.zd";
        partner.activityInfo.name = "com.solberix.zd.Authorize";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(ThirdPartyLogin.ACTION_AUTHORIZE), partner);
        js.nativeCommand("loginZD", "");
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ThirdPartyLogin.ACTION_AUTHORIZE, ask.intent.getAction());
        assertEquals(0, ask.requestCode);
        // exit finishes the screen.
        js.nativeCommand("exit", "");
        assertTrue(screen.isFinishing());
    }

    /** share opens the panel with WeChat, moments, QQ, Qzone and Sina; a choice goes to the app's listener, which tells the page nothing. */
    @Test
    public void shareOffersFiveTargets() {
        // The url is kept from before the share, to show that picking a target loads nothing into
        // the page.
        String before = shadowOf(web).getLastLoadedUrl();
        js.nativeCommand("share", "{\"title\":\"六字通测\",\"link\":\"http://share.example/s\"}");
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"微信", "微信朋友圈", "QQ", "QQ空间", "新浪微博"}, shadowOf(panel).getItems());
        // Index 1 is the second item, the moments target; clicking it closes the panel.
        shadowOf(panel).clickOnItem(1);
        idle(100);
        assertFalse(panel.isShowing());
        assertEquals(before, shadowOf(web).getLastLoadedUrl());
    }
}
