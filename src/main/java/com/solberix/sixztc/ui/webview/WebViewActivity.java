/*
 * Hosts the game page in a WebView and relays app events to it through the JS bridge. onCreate
 * decodes the menu, adds a page-finished hook and the shared web setup, and registers with
 * EventBus, the NIM message observer and a headset receiver. It then shows a loading tip and loads
 * the page. onDestroy undoes those three registrations in reverse order. Partner exits, background
 * and foreground changes and Back presses all reach the page as jsHandler calls, while OnClickBack
 * finishes the screen.
 */
package com.solberix.sixztc.ui.webview;

import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity;
import com.solberix.sixztc.common.AppConfig;
import com.solberix.sixztc.entity.HomeMenuModel;
import com.solberix.sixztc.entity.MessageEvent;
import com.solberix.sixztc.receiver.HeadsetPlugReceiver;
import com.solberix.sixztc.widget.CustomDialogV2;
import com.solberix.sixztc.yunxin.AVChatProfile;
import com.solberix.sixztc.yunxin.WebGameJSCode;
import com.solberix.sixztc.yunxin.YunxinMsgType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.Map;

/**
 * The game screen: the selectmenu page (HomeMenuModel JSON extra) with the JS bridge. Extras:
 * "msg" is shown while the page loads, "info" (the pair result JSON, may be null) is handed to
 * the loaded page as 224. The Back key asks the page (220); the page's ackback closes the screen.
 */
public class WebViewActivity extends BaseActivity {
    WebView mWebView;
    /**
     * Created by setUpWebView in onCreate; the observers and the page hook that call it are
     * registered or fire only after that point.
     */
    WebviewJSHandler jsHandler;
    /**
     * Kept for onPageFinished, which passes it to the page after every finished load, so a reload
     * or in-page navigation sends it again.
     */
    String strInfo;
    HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * Taken from the base class's dialog field right after showAlertTips. onPageFinished can read
     * it because the load starts only after it is assigned.
     */
    CustomDialogV2 loadingTip;

    /**
     * A partner who leaves the game sends PlayGameExit; the page hears it as 213.
     */
    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            if (imMessages != null && imMessages.size() > 0) {
                // Only the first message of a batch is checked; any later messages in the same
                // list are not examined.
                Map<String, Object> extension = imMessages.get(0).getRemoteExtension();
                // The state value is unboxed to an int and compared with the exit type's numeric
                // value.
                if (extension != null && extension.size() > 0
                        && (int) extension.get("state") == YunxinMsgType.MPNIMManagerPlayGameExit.value()) {
                    jsHandler.callJsMethod(WebGameJSCode.CallStatus_PlayGameOtherExit);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        ButterKnife.bind(this);
        setupViews();

        Intent intent = getIntent();
        // The selectmenu extra must be HomeMenuModel JSON; menu supplies the title now and the
        // target url further down.
        HomeMenuModel menu = new Gson().fromJson(intent.getStringExtra("selectmenu"), HomeMenuModel.class);
        strInfo = intent.getStringExtra("info");
        setTitle(menu.getMenutitle());

        mWebView = (WebView) findViewById(R.id.webview);
        // Set before setUpWebView, which installs no client of its own, so this hook stays in
        // place.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The isShowing check guards the dismiss because onPageFinished can fire more than
                // once, for example after in-page navigation.
                if (loadingTip.isShowing()) {
                    loadingTip.dismiss();
                }
                jsHandler.callJsMethod(WebGameJSCode.App_NavCommand_GetPair, strInfo);
            }
        });
        // Returns the bridge that every later callJsMethod call goes through.
        jsHandler = NormalWebViewActivity.setUpWebView(this, mWebView);

        EventBus.getDefault().register(this);
        // Passing true registers the observer; onDestroy passes false with the same object to
        // remove it.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
        // The listener gets true when no headset is connected.
        headsetPlugReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.HeadsetPlugListener() {
            @Override
            public void onHeadsetPlug(boolean isPlug) {
                // isPlug goes straight through to setSpeaker.
                AVChatProfile.getInstance().setSpeaker(isPlug);
            }
        });
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Bluetooth headset connection changes reach the same receiver as wired plugging.
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetPlugReceiver, filter);

        String url = menu.getTargeturl();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "file:///" + AppConfig.getFullLocalPath("/game/") + url;
        }
        // On the UI thread showAlertTips shows the tip at once, so dialog is that tip here.
        showAlertTips("", intent.getStringExtra("msg"), false);
        loadingTip = dialog;
        // Loading starts last, after the hook, the bridge, the receivers and loadingTip are all in
        // place.
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page decides: it answers with ackback, which closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            jsHandler.callJsMethod(WebGameJSCode.App_BackEvent);
            // Returning true consumes Back, so the activity does not finish on its own.
            return true;
        }
        // Every key other than Back gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only these three event types are handled; any other MessageEvent is ignored.
        if (event.notiType == MessageEvent.EventBusNotiType.OnClickBack) {
            finish();
        } else if (event.notiType == MessageEvent.EventBusNotiType.OnBackground) {
            // SixZTCApplication posts these when the count of started activities hits zero and
            // when it returns to one after that.
            jsHandler.callJsMethod(WebGameJSCode.App_ToBackground);
        } else if (event.notiType == MessageEvent.EventBusNotiType.OnForeground) {
            jsHandler.callJsMethod(WebGameJSCode.App_ToFront);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the onCreate registrations before the base teardown, so no receiver, observer or
        // subscriber outlives the screen.
        unregisterReceiver(headsetPlugReceiver);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
