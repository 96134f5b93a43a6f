/*
 * Exercises LoginActivity's two sign-in routes, WeChat and a partner app, and ends each successful
 * path in signedInAs, which checks the token the server issued, the cached account and profile,
 * and the IM status. WeChat is simulated by installing a package under its name and sending an SDK
 * response into WXEntryActivity; the partner app by registering an activity for
 * ThirdPartyLogin.ACTION_AUTHORIZE and returning its result through receiveResult. The remaining
 * tests check the tips, refusals and server errors that must leave the screen usable.
 */
package com.solberix.sixztc.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.solberix.sixztc.AppTestBase;
import com.solberix.sixztc.R;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.entity.MessageEvent;
import com.solberix.sixztc.ui.home.MainV2Activity;
import com.solberix.sixztc.ui.webview.NormalWebViewActivity;
import com.solberix.sixztc.wxapi.WXEntryActivity;
import com.solberix.sixztc.zdlogin.ThirdPartyLogin;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity login(boolean agree) {
        LoginActivity a = launch(LoginActivity.class, null);
        // Whether the agreement box is ticked decides if either login button proceeds.
        a.mAgreeCheck.setChecked(agree);
        return a;
    }

    private static String tip(LoginActivity a) {
        return ((TextView) a.dialog.findViewById(R.id.dialog_custom_message)).getText().toString();
    }

    /** After a token came back: the chain ends in Main (new user: register first), signed in to the server and IM. */
    private JsonObject signedInAs(String key) {
        // The server creates these users as new, so Main is asked to open the profile screen and
        // the cached account has datastatus 0.
        Intent main = waitForStart(MainV2Activity.class);
        assertTrue(main.getBooleanExtra("goregister", false));
        // The server keys its users by the token now stored under "token"; the key reads wx:code
        // or zd:uuId depending on the route.
        JsonObject user = server.user(LocalDataHelper.getSPValueByKey(app, "token"));
        assertEquals(key, user.get("key").getAsString());
        assertTrue(user.has("login"));
        assertNotNull(LocalDataHelper.getUserInfo(app));
        assertEquals(0, LocalDataHelper.getAccountInfo(app).getDatastatus());
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        return user;
    }

    /** Plays WeChat answering the app's SendAuth request, as the SDK sends it to the app's WXEntryActivity. */
    private void weChatAnswers(String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.bundle = new Bundle();
        // The response's fields, code and errCode included, travel in the bundle.
        resp.toBundle(answer.bundle);
        answer.content = "weixin://sendresp";
        // The wrapper reports WeChat's package name, so the SDK message goes out as if sent by
        // WeChat to this app.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, answer);
        Intent entry = waitForStart(WXEntryActivity.class);
        // The entry activity launched from the captured intent must handle the answer and finish
        // on its own.
        entry.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(launch(WXEntryActivity.class, entry).isFinishing());
    }

    /** WeChat asked, WeChat's answer reaches WXEntryActivity, GetToken and the login chain open Main. */
    @Test
    public void weChatLoginOpensMain() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Without this package the button shows the install tip instead of asking WeChat.
        shadowOf(app.getPackageManager()).installPackage(wx);
        login(true).btnLoginWX.performClick();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", asked.getComponent().getPackageName());
        // The request asks WeChat for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", asked.getStringExtra("_wxapi_sendauth_req_scope"));
        weChatAnswers("code-j4", BaseResp.ErrCode.ERR_OK);
        signedInAs("wx:code-j4");
    }

    /** the agreement must be ticked and WeChat installed; a refused WeChat answer asks for no token. */
    @Test
    public void weChatLoginTipsAndRefusal() {
        LoginActivity a = login(false);
        a.btnLoginWX.performClick();
        idle(100);
        // The agreement is checked before WeChat's presence; this order is why the install tip
        // appears only after ticking.
        assertEquals("请先同意相关协议~", tip(a));
        a.mAgreeCheck.setChecked(true);
        a.btnLoginWX.performClick();
        idle(100);
        assertEquals("请先安装微信再使用本应用.", tip(a));
        // The install tip starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        weChatAnswers("code-x", BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancelled answer requests no token, so the latest dialog is still the install tip.
        assertSame(a.dialog, ShadowDialog.getLatestDialog()); // no GetToken spinner
    }

    private Intent askPartner(LoginActivity a) {
        ComponentName partner = new ComponentName("com.solberix.zd", "com.solberix.zd.AuthActivity");
        // The partner component needs both the action and the DEFAULT category for the implicit
        // authorize intent to resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(partner);
        IntentFilter filter = new IntentFilter(ThirdPartyLogin.ACTION_AUTHORIZE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(partner, filter);
        a.btnLoginZD.performClick();
        idle(100);
        // The request is started for a result, which receiveResult answers below.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ThirdPartyLogin.ACTION_AUTHORIZE, asked.getAction());
        return asked;
    }

    private static Intent user(String json) {
        return new Intent().putExtra("user", json);
    }

    /** the partner app's grant (authrizedType 100) → GetTokenZD → the same chain to Main. */
    @Test
    public void partnerAppLoginOpensMain() {
        LoginActivity a = login(true);
        shadowOf(a).receiveResult(askPartner(a), Activity.RESULT_OK,
                user("{uuId:'u-77',portrait:'http://img/p.png',userName:'赵六',authrizedType:100}"));
        JsonObject u = signedInAs("zd:u-77");
        // The partner's userName and portrait become the server profile's nickname and head url.
        assertEquals("赵六", u.getAsJsonObject("detail").get("nickname").getAsString());
        assertEquals("http://img/p.png", u.get("headurl").getAsString());
    }

    /** error answers along the sign-in chain leave the login screen usable; WeChat can be tried again. */
    @Test
    public void errorAnswersKeepLoginUsable() throws Exception {
        LoginActivity a = login(true);
        Intent grant = user("{uuId:'u-9',portrait:'',userName:'钱七',authrizedType:100}");
        // Each group fails one step of the chain: the token call, then login together with detail,
        // then account info; the server is reset after each round.
        String[][] refusals = {{"account/gettokenzd"}, {"account/login", "user/getdetail"}, {"account/getinfo"}};
        for (String[] calls : refusals) {
            for (String call : calls) {
                server.refuse(call, 500);
            }
            shadowOf(a).receiveResult(askPartner(a), Activity.RESULT_OK, grant);
            waitForAnswers();
            server.answerAsUsual();
        }
        assertFalse(a.isFinishing());
        // Posting OnWeChatLogin directly skips WXEntryActivity; a failed token call must end in
        // the failure toast.
        server.refuse("account/gettoken", 500);
        MessageEvent wechat = new MessageEvent(MessageEvent.EventBusNotiType.OnWeChatLogin);
        wechat.msg = "code-again";
        EventBus.getDefault().post(wechat);
        waitForAnswers();
        assertEquals("登录失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        server.answerAsUsual();
        // The same event, sent again once the server answers normally, completes the sign-in.
        EventBus.getDefault().post(wechat);
        signedInAs("wx:code-again");
    }

    /** a refusal or a broken answer → "授权失败", no token request; agreement links; Back twice exits. */
    @Test
    public void partnerAppRefusalLinksAndBack() {
        LoginActivity a = login(true);
        shadowOf(a).receiveResult(askPartner(a), Activity.RESULT_OK,
                user("{uuId:'u-1',portrait:'',userName:'x',authrizedType:101}"));
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        // Cleared so the next check cannot pass on the previous toast.
        ShadowToast.reset();
        // Unparseable JSON gives the same failure toast and requests no token.
        shadowOf(a).receiveResult(askPartner(a), Activity.RESULT_OK, user("{authrizedType:100"));
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no GetTokenZD spinner

        a.mXieyi.performClick();
        assertEquals("用户协议", shadowOf(app).getNextStartedActivity().getStringExtra("title"));
        a.mYinsi.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("隐私政策", page.getStringExtra("title"));

        // Back is sent through dispatchKeyEvent; the first press only warns.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
