/*
 * Base activity that sets up the header bar and the shared dialogs. onCreate colours the status
 * bar, prepares reusable dialog builders and starts the push agent. setupViews wires the back
 * button and a hidden five-tap switch between test and live servers. The tip methods all run on
 * the UI thread and share one tip dialog field, and an auto-dismiss task is posted on mHandler.
 * onPause closes the tip and clears isResume, so a late auto-dismiss skips the dismiss step.
 * Subclasses must bind the header views before calling setupViews or setTitle.
 */
package com.solberix.sixztc.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solberix.sixztc.R;
import com.solberix.sixztc.common.AppConfig;
import com.solberix.sixztc.common.CommonHelper;
import com.solberix.sixztc.common.FileUtils;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.http.ServiceGenerator;
import com.solberix.sixztc.ui.my.LoginActivity;
import com.solberix.sixztc.widget.CustomAlertDialogV2;
import com.solberix.sixztc.widget.CustomDialogV2;
import com.umeng.message.PushAgent;

import java.io.File;

public class BaseActivity extends FragmentActivity {

    /**
     * Declared here for subclasses; nothing in this class calls it.
     */
    public interface ConfirmCallBack{
        void confirmBtnClick();
        void cancelBtnClick();
    }
    /**
     * Called by the four-argument showAlertTips overload once its fixed three-second delay ends.
     */
    public interface AlertTipsCallBack {
        void dissmissCallBack();
    }

    /**
     * These header views are filled by BaseActivity_ViewBinding and stay null until a subclass
     * binds them.
     */
    @BindView(R.id.header_back) public LinearLayout btnBack;
    @BindView(R.id.header_title) public TextView txtTitle;
    @BindView(R.id.header_rightbtn) public Button btnRight;
    @BindView(R.id.header_devchange) public Button btnChangeDev;

    public CustomDialogV2 dialog;
    CustomAlertDialogV2 alertDialog;
    KProgressHUD hud;
    private CustomDialogV2.Builder builder;
    private CustomAlertDialogV2.Builder alertbuilder;
    /**
     * Holds only the most recent auto-dismiss task, so onDestroy can cancel that one alone.
     */
    public Runnable mRunnable;
    public Handler mHandler = new Handler();
    /**
     * Set in onCreate and onResume and cleared in onPause. The delayed dismiss tasks read it to
     * skip the dismiss while the activity is paused.
     */
    boolean isResume = false;

    /**
     * Counts the extra taps on the hidden switch; see the check in its click handler.
     */
    int DEVChangeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below, including the dialog builders and push start, runs only on Lollipop
        // and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        //透明状态栏
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window.setStatusBarColor(getResources().getColor(R.color.colorMainHeader));
        } else {
            window.setStatusBarColor(getColor(R.color.colorMainHeader));
        }
        isResume = true;

        builder = new CustomDialogV2.Builder(this);
        alertbuilder = new CustomAlertDialogV2.Builder(this);
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Must be called after the header views are bound, or the first setOnClickListener throws on
     * null.
     */
    public void setupViews() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        boolean isDev = LocalDataHelper.getDevStatus(BaseActivity.this);
        // The right header button shows "测" only while the stored dev flag is on, and is hidden
        // otherwise.
        btnRight.setText(isDev?"测":"");
        btnRight.setVisibility(isDev? View.VISIBLE:View.INVISIBLE);

        //切换线上和测试环境（正式下该按钮不可用）
        btnChangeDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonHelper.isDebug){
                    return;
                }
                // Taps one to four only raise the counter from 0 to 4. The fifth tap finds 4,
                // resets it to 0 and goes on to switch, so the switch needs five taps each time.
                if (DEVChangeCount < 4){
                    DEVChangeCount++;
                    return;
                }else{
                    DEVChangeCount = 0;
                }
                // isDev holds the value from before the switch, which is why the toast below
                // reports the opposite state: true means the app is now on the live servers.
                boolean isDev = LocalDataHelper.getDevStatus(BaseActivity.this);
                LocalDataHelper.changeDevStatus(BaseActivity.this, !isDev);
                //删除userinfo，游戏数据和游戏文件
                LocalDataHelper.removeAllUserInfo(BaseActivity.this);
                LocalDataHelper.removeGameInfo(BaseActivity.this);
                //删除游戏文件和解压后的文件夹
                String filePath = AppConfig.getFullLocalPath("/game/");
                File file = new File(filePath);
                String zipfilePath = AppConfig.getFullLocalPath("/gamezip/");
                File zipfile = new File(zipfilePath);
                FileUtils.deleteDirWihtFile(file);
                FileUtils.deleteDirWihtFile(zipfile);

                //立刻生效
                ServiceGenerator.resetAPIService();
                Toast.makeText(BaseActivity.this, isDev? "已经切换至正式环境":"已经切换至测试环境", Toast.LENGTH_SHORT).show();
                //Back to login
                Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                BaseActivity.this.startActivity(intent);
                BaseActivity.this.finish();
            }
        });
    }

    public void setTitle(String txt) {
        txtTitle.setText(txt);
    }

    /**
     * Any HUD still showing is closed before a new one replaces it, so only one spinner shows at a
     * time.
     */
    public void showLoading() {
        if (BaseActivity.this.isDestroyed()){
            return;
        }
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
            hud = null;
        }
        hud = KProgressHUD.create(BaseActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

    }

    /**
     * The HUD is not cleared here, so calling this more than once calls dismiss on the same HUD
     * again.
     */
    public void dismissLoading(){
        if (hud != null) {
            hud.dismiss();
        }
    }

    /**
     * Shows a titled dialog that closes itself after three seconds, not an Android Toast.
     */
    public void showToast(String content){
        showAlertTips("提示", content, true);
    }

    //shown for 6 seconds
    public void showLongToast(String content){
        showAlertTips2("提示", content, true);
    }

    public void showAlertTips2(String title, String text, boolean autoDissmiss){
        showAlertTips(title, text, autoDissmiss, 6);
    }


    public void showAlertTips(String title, String text, boolean autoDissmiss){
        showAlertTips(title, text, autoDissmiss, 3);
    }

    /**
     * Passing null picks the AlertTipsCallBack overload, because null cannot be an int. The tip
     * then cannot be cancelled and closes after three seconds only when autoDissmiss is true.
     */
    public void showAlert(String title, String text, boolean autoDissmiss){
        showAlertTips(title, text, autoDissmiss, null);
    }

    /**
     * Wrapped in runOnUiThread so callers on any thread can use it.
     */
    public void showAlertTips(final String title, final String text, final boolean autoDissmiss, final int dismissTime) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (BaseActivity.this.isDestroyed()){
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The shared builder is reused for every tip, and the dialog field is replaced
                // each time.
                final CustomDialogV2 shown = builder.setTitle(title).setMessage(text).create();
                // The delayed task keeps this instance, so closing it never touches a newer tip
                // shown later in the dialog field.
                dialog = shown;
                dialog.show();

                if (autoDissmiss) {
                    mRunnable = new Runnable() {
                        public void run() {
                            // Skipped while paused, since onPause has already dismissed the
                            // dialog. Only this tip is closed, not a newer one.
                            if (isResume) {
                                if (shown.isShowing()) {
                                    shown.dismiss();
                                }
                            }
                        }
                    };
                    // dismissTime is in seconds: 3 gives 3000 ms, and 6 gives 6000 ms for
                    // showLongToast. Each call overwrites mRunnable, so earlier tasks can no
                    // longer be cancelled.
                    mHandler.postDelayed(mRunnable, dismissTime * 1000);
                }
            }
        });
    }

    public void showAlertTips(final String title, final String text, final boolean autoDissmiss, final AlertTipsCallBack callBack) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (BaseActivity.this.isDestroyed()){
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                final CustomDialogV2 shown = builder.setTitle(title).setMessage(text).create();
                dialog = shown;
                // This tip cannot be cancelled by back or an outside touch, so it closes only
                // through the delayed task or onPause.
                dialog.setCancelable(false);
                dialog.show();

                if (autoDissmiss) {
                    mRunnable = new Runnable() {
                        public void run() {
                            if (isResume) {
                                if (shown.isShowing()) {
                                    shown.dismiss();
                                }
                            }
                            // The callback runs even while the activity is paused, when the
                            // dismiss above is skipped.
                            if (callBack != null){
                                callBack.dissmissCallBack();
                            }
                        }
                    };
                    mHandler.postDelayed(mRunnable, 3 * 1000);
                }
            }
        });
    }


    /**
     * Each button first closes the dialog, then calls the caller's listener if there is one, so
     * listeners do not need to dismiss it themselves.
     */
    public void showAlertDialog(final String title, final String text, final String leftTitle, final String rightTitle,
                                final View.OnClickListener leftBtnListener,
                                final View.OnClickListener rightBtnListener){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.this.isDestroyed()){
                    return;
                }
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = alertbuilder.setTitle(title).setMessage(text)
                        .setLeftBtn(leftTitle, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                if (leftBtnListener != null){
                                    leftBtnListener.onClick(v);
                                }
                            }
                        })
                        .setRightBtn(rightTitle, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                if (rightBtnListener != null){
                                    rightBtnListener.onClick(v);
                                }
                            }
                        })
                        .create();
                alertDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only the last posted auto-dismiss task is removed; older ones still run, and the dialog
        // they hold keeps the tip from being freed until then.
        mHandler.removeCallbacks(mRunnable);
        dismissLoading();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        isResume = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared before the dialog is closed so any pending auto-dismiss skips its own dismiss.
        // dialog is nulled so later tips start without an old instance.
        isResume = false;
        if (dialog !=null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
        super.onPause();
    }
}
