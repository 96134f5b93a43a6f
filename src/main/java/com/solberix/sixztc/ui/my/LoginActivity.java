/*
 * Drives the sign-in screen through two entry routes that converge on one token-based chain. A
 * WeChat auth request sent from wxLogin comes back as a MessageEvent, and the ZD route comes back
 * through onActivityResult as a JSON user string; each hands its credential to a token request. A
 * successful token is saved under "token" in local preferences. login() then reports the device,
 * and getUserInfo() starts a sequence that saves user info, fetches and saves account info, logs
 * into NIMClient and opens MainV2Activity. Each later request reads the token back from
 * preferences, so the save must come first, and the agreement checkbox gates both routes.
 */
package com.solberix.sixztc.ui.my;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity;
import com.solberix.sixztc.base.SixZTCApplication;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.entity.AccountBasicInfo;
import com.solberix.sixztc.entity.MessageEvent;
import com.solberix.sixztc.entity.UserInfo;
import com.solberix.sixztc.entity.UserTokenInfo;
import com.solberix.sixztc.entity.ZTCHttpResponseInfo;
import com.solberix.sixztc.http.ApiService;
import com.solberix.sixztc.http.HttpHelper;
import com.solberix.sixztc.http.ServiceGenerator;
import com.solberix.sixztc.ui.home.MainV2Activity;
import com.solberix.sixztc.ui.webview.NormalWebViewActivity;
import com.solberix.sixztc.zdlogin.ThirdPartyLogin;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {


    /**
     * Created on each WeChat button press that passes the agreement check; null until then.
     */
    private IWXAPI api;
    /**
     * Time in ms of the last back press that showed the exit toast; because it starts at 0, the
     * first press always shows the toast.
     */
    private long clickTime = 0;

    @BindView(R.id.btnauthfromzd)
    public LinearLayout btnLoginZD;
    @BindView(R.id.btnauthfromwx)
    public LinearLayout btnLoginWX;

    @BindView(R.id.yinsi)
    public TextView mYinsi;
    @BindView(R.id.yhxy)
    public TextView mXieyi;

    /**
     * Both login handlers refuse to go on unless this box is checked.
     */
    @BindView(R.id.agreechecked)
    public CheckBox mAgreeCheck;

    /**
     * Set once a WeChat code is being exchanged, so a repeated OnWeChatLogin event is ignored;
     * cleared only when that exchange fails, which lets the user retry.
     */
    boolean isWxLoginCall = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        setTitle("信任登录");
        setupViews();

        // btnBack is inherited from BaseActivity and hidden here; leaving this screen goes through
        // onKeyDown instead.
        btnBack.setVisibility(View.INVISIBLE);
        // Only a warning: the screen still loads and the buttons stay active without a network.
        if(!HttpHelper.isNetworkConnected(this))
        {
            showAlertTips("提示", "网络未连接，请先连接网络!", true);
        }


        // Needed to receive the OnWeChatLogin event that carries the auth code; onDestroy
        // unregisters it so a destroyed activity is not called.
        EventBus.getDefault().register(this);


        // Both agreement links open NormalWebViewActivity, passing a url and a title extra.
        mXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, NormalWebViewActivity.class);
                intent.putExtra("url", "http://www.app-host.example/Pages2/licence1.html");
                intent.putExtra("title", "用户协议");
                LoginActivity.this.startActivity(intent);
            }
        });

        mYinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, NormalWebViewActivity.class);
                intent.putExtra("url", "http://www.app-host.example/Pages2/licence2.html");
                intent.putExtra("title", "隐私政策");
                LoginActivity.this.startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * MAIN thread mode lets the handler start the loading indicator and show toasts directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        if(event.notiType == MessageEvent.EventBusNotiType.OnWeChatLogin)
        {
            if(isWxLoginCall)
            {
                return;
            }
            isWxLoginCall = true;

            getSixZTCToken(event.msg);
        }
    }


    /**
     * The auth result is not returned here; the code arrives later through onMessageEvent.
     */
    @OnClick({R.id.btnauthfromwx})
    public void wxLogin(LinearLayout button)
    {
        if(!mAgreeCheck.isChecked())
        {
            showToast("请先同意相关协议~");
            return;
        }

        LocalDataHelper.getDevStatus(this);

        api = WXAPIFactory.createWXAPI(this,  "YOUR_WECHAT_APP_ID", false);
        // Without the WeChat app the request cannot be sent, so this stops with an alert.
        if(!api.isWXAppInstalled())
        {
            showAlertTips("提示", "请先安装微信再使用本应用.", true);
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        // The scope and state are fixed values sent with every auth request.
        req.scope = "snsapi_userinfo";
        req.state = "sixztc_login";
        api.sendReq(req);
    }

    @OnClick({R.id.btnauthfromzd})
    public void zdLogin(LinearLayout button)
    {
        if(!mAgreeCheck.isChecked())
        {
            showToast("请先同意相关协议~");
            return;
        }

        // onActivityResult treats requestCode 0 with a "user" extra as the result of this route.
        ThirdPartyLogin.call2Authority(this);
    }



    /**
     * Exchanges the WeChat code for a token. On success the loading indicator stays up because
     * getUserInfo continues the chain. On any failure the indicator is dismissed and isWxLoginCall
     * is reset.
     */
    public void getSixZTCToken(String wxCode)
    {
        showLoading();

        ApiService apiService = ServiceGenerator.getInstance().createService(ApiService.class);
        Call<ZTCHttpResponseInfo<UserTokenInfo>> call = apiService.getToken(wxCode);
        call.enqueue(new Callback<ZTCHttpResponseInfo<UserTokenInfo>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<UserTokenInfo>> call, Response<ZTCHttpResponseInfo<UserTokenInfo>> response) {

                ZTCHttpResponseInfo<UserTokenInfo> httpInfo = response.body();
                final UserTokenInfo tokenInfo = httpInfo != null ? httpInfo.getInfo() : null;
                // Success needs both a parsed body and a code of 200 inside it; a null body falls
                // to the else branch.
                if (httpInfo != null && httpInfo.getCode() == 200)
                {
                    // Must come before login() and getUserInfo(), which both read the token back
                    // from preferences under "token".
                    LocalDataHelper.saveSPInfo(LoginActivity.this, "token", tokenInfo.getToken());
                    login();
                    //同时获取用户信息和账户信息
                    getUserInfo();
                }
                else {
                    Toast.makeText(LoginActivity.this,"登录失败，请稍后重试",Toast.LENGTH_LONG).show();
                    dismissLoading();
                    isWxLoginCall = false;
                }
            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<UserTokenInfo>> call, Throwable t) {
                Toast.makeText(LoginActivity.this,"登录失败，请稍后重试",Toast.LENGTH_LONG).show();
                dismissLoading();
                isWxLoginCall = false;
            }
        });
    }
    /*
    通过 zdapp 方式获取token
     */
    public void getSixZTCTokenByZD(String zdAcc, String zdName, String portrait)
    {
        showLoading();

        ApiService apiService = ServiceGenerator.getInstance().createService(ApiService.class);
        Call<ZTCHttpResponseInfo<UserTokenInfo>> call = apiService.getTokenFromZD(zdAcc, zdName, portrait);
        call.enqueue(new Callback<ZTCHttpResponseInfo<UserTokenInfo>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<UserTokenInfo>> call, Response<ZTCHttpResponseInfo<UserTokenInfo>> response) {

                // Unlike the WeChat route, a non-200 result here only hides the loading indicator,
                // with no toast.
                dismissLoading();
                ZTCHttpResponseInfo<UserTokenInfo> httpInfo = response.body();
                final UserTokenInfo tokenInfo = httpInfo != null ? httpInfo.getInfo() : null;
                if (httpInfo != null && httpInfo.getCode() == 200)
                {
                    LocalDataHelper.saveSPInfo(LoginActivity.this, "token", tokenInfo.getToken());
                    login();
                    //同时获取用户信息和账户信息
                    getUserInfo();
                }
            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<UserTokenInfo>> call, Throwable t) {
                dismissLoading();
            }
        });
    }

    /**
     * Reads the account info that getAccountInfo saved, so it must run after that save; its accid
     * and token form the NIMClient LoginInfo.
     */
    public void doWY_Login()
    {
        AccountBasicInfo abinfo =  LocalDataHelper.getAccountInfo(this);
        String accid = abinfo.getWy_acc_id();
        String token = abinfo.getWy_token();
        LoginInfo info = new LoginInfo(accid, token);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                };

        NIMClient.getService(AuthService.class).login(info).setCallback(callback);

    }

    /**
     * Last network step of the chain. On a 200 it saves the account info as JSON under
     * "accountinfo", logs into NIMClient, then opens MainV2Activity and finishes this screen.
     */
    public void getAccountInfo()
    {
        showLoading();

        String userToken = LocalDataHelper.getSPValueByKey(this, "token");

        ApiService apiService = ServiceGenerator.getInstance().createService(ApiService.class);

        Call<ZTCHttpResponseInfo<AccountBasicInfo>> call = apiService.getAccountBaseInfo(userToken);
        call.enqueue(new Callback<ZTCHttpResponseInfo<AccountBasicInfo>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<AccountBasicInfo>> call, Response<ZTCHttpResponseInfo<AccountBasicInfo>> response) {
                dismissLoading();
                ZTCHttpResponseInfo<AccountBasicInfo> httpInfo = response.body();
                final AccountBasicInfo baseInfo = httpInfo != null ? httpInfo.getInfo() : null;
                if (httpInfo != null && httpInfo.getCode() == 200)
                {
                    Gson gson = new Gson();
                    String baseInfoJson = gson.toJson(baseInfo);
                    LocalDataHelper.saveSPInfo(LoginActivity.this, "accountinfo", baseInfoJson);
                    doWY_Login();

                    //go to index activity
                    Intent intent = new Intent(LoginActivity.this, MainV2Activity.class);
                    // A datastatus of 0 sends goregister=true; any other value, such as 1, sends
                    // false.
                    if(baseInfo.getDatastatus() == 0)
                    {
                        intent.putExtra("goregister",true);
                    }
                    else
                    {
                        intent.putExtra("goregister",false);
                    }
                    LoginActivity.this.startActivity(intent);
                    LoginActivity.this.finish();
                }
            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<AccountBasicInfo>> call, Throwable t) {
                dismissLoading();
            }
        });
    }

    /**
     * Saves the user info as JSON under "userinfo", then calls getAccountInfo. A failure ends the
     * chain with only the loading indicator hidden.
     */
    public void getUserInfo()
    {
        showLoading();

        String userToken = LocalDataHelper.getSPValueByKey(this, "token");

        ApiService apiService = ServiceGenerator.getInstance().createService(ApiService.class);

        Call<ZTCHttpResponseInfo<UserInfo>> call = apiService.getUserInfo(userToken);
        call.enqueue(new Callback<ZTCHttpResponseInfo<UserInfo>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<UserInfo>> call, Response<ZTCHttpResponseInfo<UserInfo>> response) {
                ZTCHttpResponseInfo<UserInfo> httpInfo = response.body();
                dismissLoading();
                if (httpInfo != null && httpInfo.getCode() == 200)
                {
                    final UserInfo userInfo = httpInfo.getInfo();
                    Gson gson = new Gson();
                    String userInfoJson = gson.toJson(userInfo);

                    LocalDataHelper.saveSPInfo(LoginActivity.this, "userinfo", userInfoJson);
                    Log.i("=========userInfo======",userInfoJson);

                    getAccountInfo();
                }
                else
                {
                    dismissLoading();
                }
            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<UserInfo>> call, Throwable t) {
                dismissLoading();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two presses within 2000 ms close the screen. For example, a press at t=10000 with clickTime
     * 0 gives a gap over 2000, so it shows the toast and stores 10000. A press at 11500 gives a
     * gap of 1500, so it finishes.
     */
    private void exit() {
        if (System.currentTimeMillis() - clickTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
            clickTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode 0 is the ZD authorization result; other codes are passed over.
        if(requestCode == 0)
        {
            if(data!=null)
            {
                try {
                    if(data!=null)
                    {
                        if(data.getStringExtra("user")!=null)
                        {
                            String s=data.getStringExtra("user");
                            if(s!=null)
                            {
                                // getString and getInt throw JSONException when a key is absent,
                                // which lands in the catch and shows the failure toast.
                                JSONObject jsonObject=new JSONObject(s);

                                String  uuId= jsonObject.getString("uuId");
                                String  portrait= jsonObject.getString("portrait");
                                String  userName= jsonObject.getString("userName");

                                // Only authrizedType 100 counts as authorized; any other value,
                                // such as 0, shows a failure toast and makes no token request.
                                int authrizedType = jsonObject.getInt("authrizedType");//100授权成功
                                if(authrizedType == 100)
                                    getSixZTCTokenByZD(uuId, userName, portrait);
                                else
                                    Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Sends device details to the server along with the stored token. Its outcome does not feed
     * the rest of the chain, and getUserInfo runs regardless.
     */
    public void login() {

          String token = LocalDataHelper.getSPValueByKey(this, "token");

          ApiService apiService = ServiceGenerator.getInstance().createService(ApiService.class);

        // Built by string concatenation: devicetoken comes from the application's push_deviceToken
        // field and osversion comes from Build.VERSION.RELEASE.
        final String loginInfo = "{\n" +
                "  \"oscode\": \"Android\",\n" +
                "  \"devicetoken\": \"" + ((SixZTCApplication) getApplication()).push_deviceToken + "\",\n" +
                "  \"osversion\": \"" + Build.VERSION.RELEASE + "\",\n" +
                "  \"appversion\": \""
                + "1.25.2" +
                "\"\n" +

                "}";


        final RequestBody body = RequestBody.create(MediaType.parse("application/json"), loginInfo);

        Call<ZTCHttpResponseInfo<Map<String, String>>> call = apiService.login(token, body);
        call.enqueue(new Callback<ZTCHttpResponseInfo<Map<String, String>>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<Map<String, String>>> call, Response<ZTCHttpResponseInfo<Map<String, String>>> response) {
                ZTCHttpResponseInfo<Map<String, String>> httpInfo = response.body();
                // Falls back to the HTTP status when the body could not be parsed.
                int code = httpInfo != null ? httpInfo.getCode() : response.code();
                if (code == 200) {

                } else {

                }

            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<Map<String, String>>> call, Throwable t) {

            }
        });


    }

}
