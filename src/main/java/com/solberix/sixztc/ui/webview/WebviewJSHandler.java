/*
 * Bridges a WebView page and native Android code. Page script calls nativeCommand with a command
 * name and a JSON parameter string, or nativeSendMsg with a URL and an optional request body.
 * Commands are moved onto the UI thread and dispatched by nativeCommandMainThread, which shows
 * dialogs, reads and writes local key-value storage, copies text, shares, logs out, starts
 * third-party login and drives audio rooms through AVChatManager. HTTP work goes through the
 * Retrofit ApiService, with relative paths resolved against a base chosen by the dev-status flag.
 * Results return to the page through sendNativeMsg as onNativeMsg(type, data): type "server"
 * carries an HTTP body, and type "system" carries a {code, info} status object.
 */
package com.solberix.sixztc.ui.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity;
import com.solberix.sixztc.base.SixZTCApplication;
import com.solberix.sixztc.common.AppConfig;
import com.solberix.sixztc.common.AppManager;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.common.MarketUtil;
import com.solberix.sixztc.entity.MessageEvent;
import com.solberix.sixztc.http.ApiService;
import com.solberix.sixztc.http.ServiceGenerator;
import com.solberix.sixztc.ui.my.LoginActivity;
import com.solberix.sixztc.yunxin.WebGameJSCode;
import com.solberix.sixztc.zdlogin.ThirdPartyLogin;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.net.URLDecoder;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebviewJSHandler {
    /**
     * Host activity used for UI work, storage and system services. Several commands cast it to
     * BaseActivity, so it must be one for msgbox, dialogBox, setTitle and loginWX to work.
     */
    private Activity mActivity;
    /**
     * Target of every onNativeMsg call. When it is null, replies are silently dropped.
     */
    private WebView mWebView;

    /**
     * Blocks construction without an activity and a WebView.
     */
    private WebviewJSHandler() {

    }

    public WebviewJSHandler(Activity activity, WebView web) {
        mActivity = activity;
        mWebView = web;
    }

    /**
     * Decodes a URL-encoded path, makes it absolute if needed and issues a GET. The parsed JSON
     * body is pushed back to the page as a "server" message, and a network failure is pushed back
     * as a "system" message.
     */
    public void getURL(String strArg)
    {
        String strPrefixUrl = "";
        try {
            strPrefixUrl = URLDecoder.decode(strArg, "UTF-8");
            // A relative path such as "user/info" gets AppConfig.serverUrl(base) prepended. The
            // base is the production host unless the dev-status flag is set. A value that already
            // starts with "http" is used unchanged.
            if(!strPrefixUrl.startsWith("http") && !strPrefixUrl.startsWith("https")){
                if(!LocalDataHelper.getDevStatus(SixZTCApplication.getInstance()))
                    strPrefixUrl = AppConfig.serverUrl("http://api.example/") + strPrefixUrl;
                else
                    strPrefixUrl = AppConfig.serverUrl("http://203.0.113.10:8001/") + strPrefixUrl;
            }
        } catch (Exception e) {
            // A decoding failure empties the URL, so the request is skipped below without any
            // message to the page.
            strPrefixUrl = "";
        }

        if(strPrefixUrl.equals("")){
            return;
        }

        // Retrofit on Android runs these callbacks on the main thread, which is where the loadUrl
        // inside sendNativeMsg has to run.
        ServiceGenerator.getInstance().createService(ApiService.class).get(strPrefixUrl).enqueue(new Callback<HashMap<String, Object>>() {
            @Override
            public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                // For a non-2xx reply Retrofit's body() is null, and Gson serializes that as the
                // text "null", which is still sent with type "server".
                String strReturnJSData = new Gson().toJson(response.body());
                sendNativeMsg("server", strReturnJSData);
            }

            @Override
            public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                // The page receives {"code":<HttpRequestFail value>,"info":""} so it can tell a
                // transport failure apart from a server reply.
                String strReturnJSData = "{\"code\":" + WebGameJSCode.CallStatus_HttpRequestFail.value() + ",\"info\":\"\"}";
                sendNativeMsg("system", strReturnJSData);
            }
        });
    }

    /**
     * Evaluates onNativeMsg(type, data) in the page. Both arguments pass through
     * toJsStringLiteral, so the data arrives as a single-quoted string that the page must parse
     * itself.
     */
    private void sendNativeMsg(String strType, String strData) {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:onNativeMsg(" + toJsStringLiteral(strType) + "," + toJsStringLiteral(strData) + ")");
        }
    }

    private static String toJsStringLiteral(String strText) {
        if (strText == null) {
            strText = "";
        }
        // Initial capacity covers the text plus the two quotes. Escaped chars grow the builder
        // past it.
        StringBuilder sb = new StringBuilder(strText.length() + 2);
        sb.append('\'');
        for (int i = 0; i < strText.length(); i++) {
            char c = strText.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ',' || c == ':' || c == '{' || c == '}' || c == '[' || c == ']'
                    || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                // Working per UTF-16 char means a surrogate pair becomes two escapes, which
                // JavaScript joins back into one code point.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * Same URL resolution as getURL, but it POSTs the URL-decoded strPostJson as an
     * application/json body. Unlike getURL, a bad argument is reported to the page as a failure.
     */
    public void postURL(String strArg, String strPostJson)
    {
        String strPrefixUrl = "";
        try {
            strPrefixUrl = URLDecoder.decode(strArg, "UTF-8");
            if(!strPrefixUrl.startsWith("http") && !strPrefixUrl.startsWith("https")){
                if(!LocalDataHelper.getDevStatus(SixZTCApplication.getInstance()))
                    strPrefixUrl = AppConfig.serverUrl("http://api.example/") + strPrefixUrl;
                else
                    strPrefixUrl = AppConfig.serverUrl("http://203.0.113.10:8001/") + strPrefixUrl;
            }
            // The body is decoded inside the same try block, so a malformed body also clears the
            // URL and takes the failure path below.
            strPostJson = URLDecoder.decode(strPostJson, "UTF-8");
        } catch (Exception e) {
            strPrefixUrl = "";
        }

        if(strPrefixUrl.equals("")){
            sendNativeMsg("system", "{\"code\":" + WebGameJSCode.CallStatus_HttpRequestFail.value() + ",\"info\":\"\"}");
            return;
        }

        RequestBody paramBody = RequestBody.create(MediaType.parse("application/json"), strPostJson);

        ServiceGenerator.getInstance().createService(ApiService.class).post(strPrefixUrl, paramBody).enqueue(new Callback<HashMap<String, Object>>() {
            @Override
            public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                String strReturnJSData = new Gson().toJson(response.body());
                sendNativeMsg("server", strReturnJSData);
            }

            @Override
            public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                String strReturnJSData = "{\"code\":" + WebGameJSCode.CallStatus_HttpRequestFail.value() + ",\"info\":\"\"}";
                sendNativeMsg("system", strReturnJSData);
            }
        });
    }

    /**
     * Creates an audio room named strRoomId and reports App_CreateRoomOK or App_CreateRoomError to
     * the page. intChatType is accepted but not read.
     */
    public void createRoom(String strRoomId, final int intChatType)
    {
        AVChatManager.getInstance().createRoom(strRoomId, "", new AVChatCallback<AVChatChannelInfo>() {
            @Override
            public void onSuccess(AVChatChannelInfo avChatChannelInfo) {
                callJsMethod(WebGameJSCode.App_CreateRoomOK);
            }

            @Override
            public void onFailed(int code) {
                // Failure code 417 is reported to the page as a successful creation, the same as
                // onSuccess.
                if (code == 417) {
                    callJsMethod(WebGameJSCode.App_CreateRoomOK);
                } else {
                    callJsMethod(WebGameJSCode.App_CreateRoomError);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                callJsMethod(WebGameJSCode.App_CreateRoomError);
            }
        });
    }

    /**
     * Enables RTC, sets the multi-mode user role to 0, and then joins the room as audio only. On
     * success the SDK chat id is sent as the info of App_JoinRoomOK.
     */
    public void joinRoom(String strRoomId, final int intChatType)
    {
        AVChatManager.getInstance().enableRtc();

        AVChatParameters parameter = new AVChatParameters();
        // The parameters must be applied before joinRoom2, because the join uses the settings in
        // effect at the time of the call.
        parameter.set(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0);
        parameter.set(AVChatParameters.KEY_SERVER_AUDIO_RECORD, true);  // 开启服务端音频录制
        AVChatManager.getInstance().setParameters(parameter);

        AVChatManager.getInstance().joinRoom2(strRoomId, AVChatType.AUDIO, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData avChatData) {
                callJsMethod(WebGameJSCode.App_JoinRoomOK, String.valueOf(avChatData.getChatId()));
            }

            @Override
            public void onFailed(int code) {
                // RTC is turned off again on a failed join, so a later joinRoom starts from the
                // same state.
                AVChatManager.getInstance().disableRtc();
                callJsMethod(WebGameJSCode.App_JoinRoomError);
            }

            @Override
            public void onException(Throwable exception) {
                AVChatManager.getInstance().disableRtc();
                callJsMethod(WebGameJSCode.App_JoinRoomError);
            }
        });
    }

    /**
     * Requests to leave the room, and the outcome is reported asynchronously to the page as
     * App_LeaveRoomOK or App_LeaveRoomError.
     */
    public void leaveRoom(String strRoomId, final int intChatType)
    {
        AVChatManager.getInstance().leaveRoom2(strRoomId, new AVChatCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                callJsMethod(WebGameJSCode.App_LeaveRoomOK);
            }

            @Override
            public void onFailed(int i) {
                callJsMethod(WebGameJSCode.App_LeaveRoomError);
            }

            @Override
            public void onException(Throwable throwable) {
                callJsMethod(WebGameJSCode.App_LeaveRoomError);
            }
        });

        // RTC is disabled right after the leave request is issued, without waiting for its
        // callback.
        AVChatManager.getInstance().disableRtc();
    }

    /**
     * Entry point exposed to page script. WebView invokes it on a background thread, so the work
     * is posted to the UI thread.
     */
    @JavascriptInterface
    public String nativeCommand(final String strCmd, final String strParam)
    {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                nativeCommandMainThread(strCmd, strParam);
            }
        });
        // Returns "true" to the page at once. The result of nativeCommandMainThread is not passed
        // back, so the page learns about outcomes only through onNativeMsg messages.
        return "true";

    }

    /**
     * Dispatches a command by case-insensitive name and must run on the UI thread. It returns
     * "true" for the commands that set it and "false" otherwise, except that loginWX returns ""
     * when the app is not installed. Most commands parse strParam as a JSON object and skip the
     * work when it is empty.
     */
    public String nativeCommandMainThread(String strCMD, String strParam)
    {
        String strRet = "false";

        String strTitle = "";
        String strContent = "";
        if("exit".equalsIgnoreCase(strCMD)){
            //exit
            strRet = "true";
            mActivity.finish();
        }else if("msgbox".equalsIgnoreCase(strCMD)){
            //提示框
            if(strParam != null && !("".equals(strParam)) ) {
                strRet = "true";
                try {
                    String strPostType = "";
                    JSONObject jsonArg = new JSONObject(strParam);

                    // Reads the title from the key "tile" first and falls back to "title" only
                    // when "tile" is missing or empty.
                    strTitle = jsonArg.optString("tile");
                    if("".equalsIgnoreCase(strTitle)){
                        strTitle = jsonArg.optString("title");
                    }
                    strContent = jsonArg.optString("msg");
                    strPostType = jsonArg.optString("t");
                    // The dialog type defaults to 3 when "t" is absent or empty. Otherwise the
                    // text of "t" is parsed as an integer.
                    int intType = 3;

                    if(TextUtils.isEmpty(strPostType) == false)
                        intType = Integer.parseInt(strPostType);

                    ((BaseActivity)mActivity).showAlertTips(strTitle, strContent, true, intType);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if("gettoken".equalsIgnoreCase(strCMD)){
            strRet = "true";
            // Reads the stored "token" value and returns it to the page as the info of
            // App_NavCommand_GetToken.
            final String strToken = LocalDataHelper.getSPValueByKey(mActivity, "token");
            callJsMethod(WebGameJSCode.App_NavCommand_GetToken, strToken);
        }else if("dialogBox".equalsIgnoreCase(strCMD)){
            if(strParam != null && !("".equals(strParam))) {
                strRet = "true";
                try {
                    JSONObject jsonArg = new JSONObject(strParam);
                    String strLeftBtnTxt = "";
                    String strRightBtnTxt = "";

                    strTitle = jsonArg.optString("tile");
                    if("".equalsIgnoreCase(strTitle)){
                        strTitle = jsonArg.optString("title");
                    }
                    strContent = jsonArg.optString("msg");
                    strLeftBtnTxt = jsonArg.optString("lbtn");
                    // Each button tap is reported to the page through its own code,
                    // App_DialogBox_ClickLeftBtn or App_DialogBox_ClickRightBtn, so the page can
                    // tell which one was pressed.
                    strRightBtnTxt = jsonArg.optString("rbtn");

                    ((BaseActivity)mActivity).showAlertDialog(strTitle, strContent, strLeftBtnTxt, strRightBtnTxt, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callJsMethod(WebGameJSCode.App_DialogBox_ClickLeftBtn);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callJsMethod(WebGameJSCode.App_DialogBox_ClickRightBtn);
                        }
                    });
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if("getVersion".equalsIgnoreCase(strCMD)){
            strRet = "true";
            // The version string sent to the page is a literal here and is not read from the
            // package.
            callJsMethod(WebGameJSCode.App_GetAppVerion, "1.25.2");
        }else if("setTitle".equalsIgnoreCase(strCMD)){
            if(TextUtils.isEmpty(strParam) == false) {
                JsonElement jsonElement = new JsonParser().parse(strParam);
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                strTitle = jsonObject.get("title").getAsString();
                if (strTitle != null && !strTitle.equalsIgnoreCase("")) {
                    ((BaseActivity)mActivity).setTitle(strTitle);
                }
            }
        }else if("ackback".equalsIgnoreCase(strCMD)){
            // Back navigation is delegated through EventBus to whichever subscriber handles
            // OnClickBack.
            EventBus.getDefault().post(new MessageEvent(MessageEvent.EventBusNotiType.OnClickBack));
        }else if("copy".equalsIgnoreCase(strCMD)){
            // get copy-text
            if(TextUtils.isEmpty(strParam) == false) {
                JsonElement jsonElement = new JsonParser().parse(strParam);
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                String strCopyText = jsonObject.get("text").getAsString();
                if (strCopyText != null && !strCopyText.equalsIgnoreCase("")) {
                    // Copies the "text" value into the system clipboard as plain text. An empty
                    // string is skipped.
                    ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", strCopyText);
                    cm.setPrimaryClip(mClipData);
                }
            }
        }else if("logout".equalsIgnoreCase(strCMD)){
            // logout
            LocalDataHelper.removeAllUserInfo(mActivity);
            // Stored user data is cleared first, then every other activity is finished, then the
            // login screen is started before this activity finishes, so only LoginActivity
            // remains.
            AppManager.getAppManager().finishAllActivityExpectCurrent();
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
            mActivity.finish();
        }else if("share".equalsIgnoreCase(strCMD)){
            if(TextUtils.isEmpty(strParam) == false) {
                JsonElement jsonElement = new JsonParser().parse(strParam);
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                String strShareTitle = jsonObject.get("title").getAsString();
                String strShareLink = jsonObject.get("link").getAsString();

                //打开umeng open sdk 进行分享
                UMWeb umWeb = new UMWeb(strShareLink);
                umWeb.setTitle(strShareTitle);
                // The app launcher icon is used as the share thumbnail, and the title doubles as
                // both the text and the description.
                umWeb.setThumb(new UMImage(mActivity, R.mipmap.ic_launcher));
                umWeb.setDescription(strShareTitle);

                new ShareAction(mActivity).withText(strShareTitle).withMedia(umWeb)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                        .setCallback(shareListener).open();
            }
            }else if("createRoom".equalsIgnoreCase(strCMD)){
                if(TextUtils.isEmpty(strParam) == false) {
                    //创建语音房间
                    JsonElement jsonElement = new JsonParser().parse(strParam);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // createRoom, joinRoom and leaveRoom each take the room from the "name" key
                    // and pass a fixed chat type of 3.
                    String strRoomName = jsonObject.get("name").getAsString();
                    createRoom(strRoomName, 3);
                }
            }else if("joinRoom".equalsIgnoreCase(strCMD)){
                if(TextUtils.isEmpty(strParam) == false) {
                    //加入语音房间
                    JsonElement jsonElement = new JsonParser().parse(strParam);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    String strRoomName = jsonObject.get("name").getAsString();
                    joinRoom(strRoomName, 3);
                }
            }else if("leaveRoom".equalsIgnoreCase(strCMD)){
                if(TextUtils.isEmpty(strParam) == false) {
                    //退出语音房间
                    JsonElement jsonElement = new JsonParser().parse(strParam);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    String strRoomName = jsonObject.get("name").getAsString();
                    leaveRoom(strRoomName, 3);
                }
            }else if("setValue".equalsIgnoreCase(strCMD)){
                // setValue
                if(TextUtils.isEmpty(strParam) == false) {
                    JsonElement jsonElement = new JsonParser().parse(strParam);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    String strKey = jsonObject.get("key").getAsString();
                    String strValue = jsonObject.get("value").getAsString();

                    LocalDataHelper.saveSPInfo(mActivity, strKey, strValue);
                }
            }else if("getValue".equalsIgnoreCase(strCMD)){
                // get
                if(TextUtils.isEmpty(strParam) == false) {
                    JsonElement jsonElement = new JsonParser().parse(strParam);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    String strKey = jsonObject.get("key").getAsString();
                    String strValue = LocalDataHelper.getSPValueByKey(mActivity, strKey);

                    // The reply joins the key and the value with an underscore. For key "k" with
                    // stored value "v", the page receives info "k_v" and must split it to pair the
                    // value with its request.
                    strValue = strKey + "_" + strValue;
                    callJsMethod(WebGameJSCode.App_GetLocalCacheData, strValue);
                }
            }else if("gotoStore".equalsIgnoreCase(strCMD)){
                // 跳转到应用商店该应用的详情页
                MarketUtil.launchAppDetail(mActivity, "com.solberix.sixztc", "");
            }else if("loginWX".equalsIgnoreCase(strCMD)){
                //调用微信登录
                IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", false);
                // When the WX app is missing, a tip is shown and the method returns "" without
                // sending a request.
                if(!api.isWXAppInstalled()){
                    ((BaseActivity)mActivity).showAlertTips("提示", "请先安装微信再使用本应用.", true);
                    return "";
                }

                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // This state value comes back with the authorization response, so the receiving
                // side can match it to this request.
                req.state = "sixztc_login";
                api.sendReq(req);
            }else if("loginZD".equalsIgnoreCase(strCMD)){
                //调用掌灯登录
                ThirdPartyLogin.call2Authority(mActivity);
            }else if("updateToken".equalsIgnoreCase(strCMD)){
                // update new token
                if(TextUtils.isEmpty(strParam) == false) {
                    JsonElement jsonElement = new JsonParser().parse(strParam);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // Overwrites the stored "token", which the gettoken command reads back later.
                    final String strToken = jsonObject.get("token").getAsString();
                    LocalDataHelper.saveSPInfo(mActivity, "token", strToken);
                }
            }

        // Reaches here for every command except loginWX when the app is missing.
        return strRet;
    }

    /**
     * Share callbacks take no action, so the page is never told whether a share succeeded, failed
     * or was cancelled.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {}

        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    @JavascriptInterface
    public void nativeSendMsg(final String strCMD, final String strMsg)
    {
        // Defers the request through a Handler on the calling thread's Looper rather than running
        // it on the bridge call's stack.
        new Handler().post( new Runnable()
        {
            public void run()
            {
                // The command "peer" is ignored. Any other command is treated as a URL: an empty
                // message sends a GET and a non-empty one sends a POST with the message as its
                // body.
                if (!"peer".equalsIgnoreCase(strCMD)) {
                    if (strMsg == null || "".equals(strMsg)) {
                        getURL(strCMD);
                    } else {
                        postURL(strCMD, strMsg);
                    }
                }

            }
        });
    }

    /**
     * Convenience form of callJsMethod that sends an empty info string.
     */
    public void callJsMethod(final WebGameJSCode jscode){
        callJsMethod(jscode, "");
    }

    /**
     * Wraps the code value and strInfo into {"code":..., "info":...} and sends it with type
     * "system". If put throws, the stack trace is printed and whatever was added so far is still
     * sent.
     */
    public void callJsMethod(final WebGameJSCode jscode, final String strInfo)
    {
        if (mWebView != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("code", jscode.value());
                object.put("info", strInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendNativeMsg("system", object.toString());
        }
    }
}
