/*
 * Sets up app-wide state when the process starts. It stores itself as the static instance and
 * tracks every activity in AppManager through lifecycle callbacks. It counts started activities so
 * that it can post OnBackground and OnForeground on EventBus. Phone-state broadcasts go to
 * PhoneCallStateObserver. Push and WeChat setup in InitConfig runs here only when a first_open
 * value is stored; otherwise it waits for a later call.
 */
package com.solberix.sixztc.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.solberix.sixztc.common.AppManager;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.entity.MessageEvent;
import com.solberix.sixztc.receiver.PhoneCallStateObserver;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;

public class SixZTCApplication extends Application {

    private static SixZTCApplication instance;

    /** 友盟推送的设备token，登录时上报 */
    public String push_deviceToken = "";

    /** 处于started状态的Activity数，为0表示应用在后台 */
    private int startedCount = 0;
    /**
     * Set only when the count drops to zero, so the very first start at launch, which also takes
     * the count from 0 to 1, posts no OnForeground.
     */
    private boolean inBackground = false;

    public static SixZTCApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so getInstance callers such as AppConfig.getFullApiUrl
        // see this object; until onCreate runs, getInstance returns null.
        instance = this;

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppManager.getAppManager().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                // In the usual Android order the new activity starts before the old one stops, so
                // moving between two screens counts 1, 2, 1 and never reaches zero; only a return
                // from zero posts OnForeground.
                if (startedCount == 1 && inBackground) {
                    inBackground = false;
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.EventBusNotiType.OnForeground));
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Zero started activities means nothing is visible; the flag set here lets the
                // next start post OnForeground.
                startedCount--;
                if (startedCount == 0) {
                    inBackground = true;
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.EventBusNotiType.OnBackground));
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppManager.getAppManager().removeActivity(activity);
            }
        });

        // 系统电话状态 -> PhoneCallStateObserver
        ContextCompat.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // onCallStateChanged compares the extra against three known state strings and
                // ignores anything else, including a missing extra.
                PhoneCallStateObserver.getInstance().onCallStateChanged(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
            }
        }, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED);

        // 已同意协议（非首次打开）时直接初始化第三方SDK
        if (!TextUtils.isEmpty(LocalDataHelper.getSPValueByKey(this, "first_open"))) {
            // InitConfig runs at start only when the first_open key has a value; when the key is
            // absent, the method is left for a later call.
            InitConfig();
        }
    }

    /**
     * 初始化友盟推送和微信，须在用户同意协议后调用
     */
    public void InitConfig() {
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The token arrives asynchronously, so until this callback runs push_deviceToken
                // keeps its empty default.
                push_deviceToken = deviceToken;
            }

            @Override
            public void onFailure(String code, String desc) {
                Log.e("SixZTCApplication", "push register failed: " + code + " " + desc);
            }
        });
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false).registerApp("YOUR_WX_APP_ID");
    }
}
