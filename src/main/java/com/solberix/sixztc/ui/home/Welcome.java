/*
 * Shows the launch screen and decides where the user goes next. On the first run, when no
 * first_open value is stored, it shows the agreement panel and waits for a choice: agreeing saves
 * the flag, runs the application's config setup and goes to login, while declining closes the
 * screen. On later runs it goes to login when no token is stored; otherwise it logs in again with
 * the stored token and, on success, starts the account info and user info requests. Each move to
 * another screen is posted with a two second delay and finishes this activity, and the account
 * info reply decides whether the main screen is asked to open registration.
 */
package com.solberix.sixztc.ui.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity;
import com.solberix.sixztc.base.SixZTCApplication;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.entity.AccountBasicInfo;
import com.solberix.sixztc.entity.UserInfo;
import com.solberix.sixztc.entity.ZTCHttpResponseInfo;
import com.solberix.sixztc.http.ApiService;
import com.solberix.sixztc.http.ServiceGenerator;
import com.solberix.sixztc.ui.my.LoginActivity;
import com.solberix.sixztc.ui.webview.NormalWebViewActivity;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

public class Welcome extends BaseActivity {
    @BindView(R.id.startgame)
    public Button mStartBtn;//启动
    @BindView(R.id.notagree)
    public Button mNotAgree;//不同意
    @BindView(R.id.yinsi)
    public TextView mYinsi;//隐私协议
    @BindView(R.id.yhxy)
    public TextView mXieyi;//用户协议

    /**
     * Panel that is made visible only while first_open is unset and hidden on every later launch.
     */
    @BindView(R.id.agreementcon)
    public LinearLayout mXieyiCon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        initData();

    }

    private void initData() {
        // An empty or missing first_open value means the user has not agreed yet. Only the start
        // button's handler writes it, so declining or leaving leaves the prompt to appear again on
        // the next launch.
        if (TextUtils.isEmpty(LocalDataHelper.getSPValueByKey(this, "first_open"))) {
            mXieyiCon.setVisibility(View.VISIBLE);
            mStartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalDataHelper.saveSPInfo(Welcome.this, "first_open", "agree");
                    // Config setup waits for consent and runs before the delayed jump to login is
                    // posted.
                    SixZTCApplication.getInstance().InitConfig();
                    gotoLogin();
                }
            });

            mNotAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Both links open the same web view screen and pass the page address and the title as
            // extras; the user stays on this screen and can come back to agree.
            mXieyi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Welcome.this, NormalWebViewActivity.class);
                    intent.putExtra("url", "http://www.sample-app.example/Pages2/licence1.html");
                    intent.putExtra("title", "用户协议");
                    startActivity(intent);
                }
            });
            mYinsi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Welcome.this, NormalWebViewActivity.class);
                    intent.putExtra("url", "http://www.sample-app.example/Pages2/licence2.html");
                    intent.putExtra("title", "隐私政策");
                    startActivity(intent);
                }
            });

        } else {
            mXieyiCon.setVisibility(View.GONE);
            // A returning user with no stored token has to log in again; otherwise the token is
            // checked with the server before choosing a screen.
            if (TextUtils.isEmpty(LocalDataHelper.getSPValueByKey(this, "token"))) {
                gotoLogin();
            } else {
                login();
            }
        }
    }

    public void gotoLogin() {
        // The 2000 ms delay keeps the launch screen up before moving on, and finish() removes it
        // so Back does not return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mIntent = new Intent(Welcome.this, LoginActivity.class);
                startActivity(mIntent);
                finish();

            }


        }, 2000);
    }

    /**
     * goRegister is passed on as the goregister extra; only the account info reply can make it
     * true.
     */
    public void gotoMain(boolean goRegister) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mIntent = new Intent(Welcome.this, MainV2Activity.class);
                mIntent.putExtra("goregister", goRegister);
                startActivity(mIntent);
                finish();
            }


        }, 2000);

    }

    /**
     * Logs in again with the stored token and reports device details. A 200 code starts the
     * account and user info requests, and a 404 code sends the user to login. A null body, any
     * other code or a network failure all open the main screen without registration.
     */
    public void login() {
        String token = LocalDataHelper.getSPValueByKey(Welcome.this, "token");
        ApiService apiService = ServiceGenerator.getInstance().createService(ApiService.class);

        // The value is joined into the text as it is, so a null push token becomes the word null
        // inside the quotes.
        String pushToken = ((SixZTCApplication) getApplication()).push_deviceToken;

        String jsonBody = "{\n" +
                "  \"oscode\": " + "\"Android\"," + "\n" +
                "  \"devicetoken\": " + "\"" + pushToken + "\"," + "\n" +
                "  \"osversion\": " + "\"" + Build.VERSION.RELEASE + "\"," + "\n" +
                "  \"appversion\": " + "\"" + "1.25.2" + "\"" + "\n" +
                "}";
        RequestBody body = RequestBody
                .create(MediaType.parse("application/json"), jsonBody);
        apiService.login(token, body).enqueue(new Callback<ZTCHttpResponseInfo<Map<String, String>>>() {
            @Override
            public void onResponse(retrofit2.Call<ZTCHttpResponseInfo<Map<String, String>>> call, retrofit2.Response<ZTCHttpResponseInfo<Map<String, String>>> response) {
                // Retrofit gives a null body for non-2xx HTTP replies, so those also lead to the
                // main screen.
                ZTCHttpResponseInfo<Map<String, String>> resultInfo = response.body();
                if (resultInfo == null) {
                    gotoMain(false);
                    return;
                }
                if (resultInfo.getCode() == 200) {
                    // Moving on after success is left to getAccountInfo; getUserInfo only caches
                    // data and never changes screen.
                    getAccountInfo();
                    getUserInfo();
                } else if (resultInfo.getCode() == 404) {
                    gotoLogin();
                } else {
                    gotoMain(false);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ZTCHttpResponseInfo<Map<String, String>>> call, Throwable t) {
                gotoMain(false);
            }
        });
    }

    /**
     * Caches the user profile as JSON under userinfo. Null bodies, non-200 codes and failures are
     * ignored, so whatever was stored before stays in place.
     */
    public void getUserInfo() {
        String token = LocalDataHelper.getSPValueByKey(Welcome.this, "token");
        final ApiService apiService = ServiceGenerator.getInstance().createService(ApiService.class);
        apiService.getUserInfo(token).enqueue(new Callback<ZTCHttpResponseInfo<UserInfo>>() {
            @Override
            public void onResponse(retrofit2.Call<ZTCHttpResponseInfo<UserInfo>> call, retrofit2.Response<ZTCHttpResponseInfo<UserInfo>> response) {
                ZTCHttpResponseInfo<UserInfo> resultInfo = response.body();
                if (resultInfo == null) {
                    return;
                }
                if (resultInfo.getCode() == 200) {
                    UserInfo userInfo = resultInfo.getInfo();
                    String userinfostr = new Gson().toJson(userInfo);
                    LocalDataHelper.saveSPInfo(Welcome.this, "userinfo", userinfostr);
                    Log.i("=========userInfo======", userinfostr);
                }
            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<UserInfo>> call, Throwable t) {

            }
        });
    }

    /**
     * After a successful login, this reply alone decides which screen comes next. It also caches
     * the account as JSON under accountinfo.
     */
    public void getAccountInfo() {
        String token = LocalDataHelper.getSPValueByKey(Welcome.this, "token");
        final ApiService apiService = ServiceGenerator.getInstance().createService(ApiService.class);

        apiService.getAccountBaseInfo(token).enqueue(new Callback<ZTCHttpResponseInfo<AccountBasicInfo>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<AccountBasicInfo>> call, retrofit2.Response<ZTCHttpResponseInfo<AccountBasicInfo>> response) {

                if (response.body() == null) {
                    gotoMain(false);
                    return;
                }
                // getInfo is read before the code check. For code 200, a datastatus of 0 sends
                // goregister true; for example, datastatus 1 gives false.
                AccountBasicInfo accountInfo = response.body().getInfo();
                if (response.body().getCode() == 200) {
                    String accountInfoStr = new Gson().toJson(accountInfo);
                    LocalDataHelper.saveSPInfo(Welcome.this, "accountinfo", accountInfoStr);
                    boolean goregister = accountInfo.getDatastatus() == 0;
                    gotoMain(goregister);
                } else {
                    gotoMain(false);
                }
            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<AccountBasicInfo>> call, Throwable t) {
                // A network failure here goes back to login, unlike the null-body and non-200
                // branches, which open the main screen.
                gotoLogin();
            }
        });
    }
}
