/*
 * Waiting screen for game pairing: while resumed, it polls the server once per second until it
 * gets a pairing result. It joins the queue when the server answers 602, then opens a web view or
 * one of two speak-test screens depending on commtest and role. Meanwhile a Timer cycles tip
 * strings through a main-thread handler, and a chronometer and a spinning image show the elapsed
 * wait. The flag canncelNet is set in onPause and onDestroy and cleared in onResume, and it gates
 * the polling loop. Exit requests go to the server, and the screen closes only when the server
 * answers 200.
 */
package com.solberix.sixztc.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.entity.GamePairEntity;
import com.solberix.sixztc.entity.HomeMenuModel;
import com.solberix.sixztc.entity.ZTCHttpResponseInfo;
import com.solberix.sixztc.http.ApiService;
import com.solberix.sixztc.http.ServiceGenerator;
import com.solberix.sixztc.ui.webview.WebViewActivity;
import com.solberix.sixztc.widget.CustomCircleProgress;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class GamePairActivity extends BaseActivity {

    @BindView(R.id.subtitle)
    public TextView txtSubTitle;
    @BindView(R.id.tips)
    public TextView txtTips;
    @BindView(R.id.progressview)
    public CustomCircleProgress ccpView;
    @BindView(R.id.pairgressimg)
    public ImageView progressImg;
    @BindView(R.id.btnexit)
    public Button btnExit;
    /**
     * True while paused or destroyed; checked before each poll so that replies arriving late do
     * not schedule more polls.
     */
    private boolean canncelNet = false;
    private HomeMenuModel menuInfo;
    private String strSelectMenu = "";
    private String gameLevel ="0";
    /**
     * One timer for the whole screen; initTipsTimer schedules at most one task on it, and
     * onDestroy cancels it.
     */
    private final Timer timer = new Timer();
    private TimerTask task ;
    /**
     * Expected keys are "waitinfo" (subtitle text), "ti" (tip period in seconds) and "tips" (array
     * of strings); it comes from the intent or from the joinGame reply.
     */
    private JsonObject jsonTips;
    /**
     * Grows on every tick; the modulo in the handler keeps it within the tips array.
     */
    private int tipsIndex=0;
    @BindView(R.id.chronometer)
    Chronometer chronometer;
    /**
     * Holds the latest pair-result request, replaced on every poll, so onDestroy can cancel
     * whichever one is in flight.
     */
    Call<ZTCHttpResponseInfo<GamePairEntity>> call;
    /**
     * Kept apart from the tips handler so onPause can drop pending polls without touching tip
     * messages.
     */
    private final Handler pollHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_pair);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);
        Intent intent = getIntent();
         strSelectMenu = intent.getStringExtra("selectmenu");
        gameLevel = intent.getStringExtra("gameLevel");
        // A missing level falls back to "0", which is the value joinGame then sends.
        if(gameLevel==null){
            gameLevel="0";
        }
        // The same JSON string is also kept in strSelectMenu and forwarded unchanged to the next
        // screen.
        menuInfo = new Gson().fromJson(strSelectMenu, HomeMenuModel.class);
        String strTips = intent.getStringExtra("tips");
        // When tips arrive with the intent, rotation starts at once; without them it starts only
        // after joinGame succeeds.
        if( strTips != null){
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElem = jsonParser.parse(strTips);
            jsonTips = jsonElem.getAsJsonObject();
            if(jsonTips!=null){
                initTipsTimer();
                String wait_info = jsonTips.get("waitinfo").getAsString();
                txtSubTitle.setText(wait_info);
            }
        }
        setupViews();

        if( menuInfo != null && menuInfo.getMenutitle()!=null ){
            setTitle(menuInfo.getMenutitle());
        }
        // Basing the chronometer on the current elapsed time makes it count up from 00:00 at
        // creation.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        // Polling does not start here; it starts in onResume, which follows onCreate.
        startProgress();
    }
    //旋转动画
    private void startProgress(){
        // Pivots at the image centre (0.5, 0.5 of its own size); a linear interpolator with 2000
        // ms per turn gives a constant 180 degrees per second, repeated indefinitely.
        RotateAnimation animation =new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(2000);

        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        animation.setStartOffset(10);
        progressImg.setAnimation(animation);

    }

    private void initTipsTimer(){
        if(jsonTips==null){
            return;
        }
        // This guard matters because both onCreate and joinGame call this method; a second call
        // keeps the first schedule and period.
        if(task==null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer thread, which cannot touch views, so it posts a
                    // message to the main-thread handler instead.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            // First tick has no delay; the period is "ti" seconds converted to milliseconds, for
            // example ti 2.5 gives 2500 ms.
            timer.schedule(task, 0, (int) (jsonTips.get("ti").getAsDouble() * 1000));
        }

    }

    @Override
    public void setupViews() {
        super.setupViews();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonExitClick(null);
            }
        });
    }
    /**
     * Created during activity construction on the main thread, so its messages run where views can
     * be updated.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reads jsonTips on every tick, so tips replaced by joinGame appear without
            // rescheduling the timer.
            JsonArray jsonTipsArray =  jsonTips.get("tips").getAsJsonArray();
            if(jsonTipsArray.size()>0) {
                // Example: with 3 tips and tipsIndex 4, 4 % 3 = 1 selects the second tip; an empty
                // array leaves the text unchanged.
                String tip = jsonTipsArray.get(tipsIndex % jsonTipsArray.size()).getAsString();
                txtTips.setText(tip);
                tipsIndex++;
            }
        }
    };
    public void getGamePairResult(){

        // Checked before each request and again before scheduling the next one. Pausing therefore
        // stops the one-second loop (a waiting poll is dropped), and onResume restarts it.
        if(canncelNet){
            return ;
        }
        String token = LocalDataHelper.getSPValueByKey(GamePairActivity.this, "token");
        ApiService service = ServiceGenerator.getInstance().createService(ApiService.class);
        call = service.getGamePairResult( token);
        call.enqueue(new retrofit2.Callback<ZTCHttpResponseInfo<GamePairEntity>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<GamePairEntity>> call, Response<ZTCHttpResponseInfo<GamePairEntity>> response) {

                ZTCHttpResponseInfo<GamePairEntity> responseInfo = response.body();
                // Retrofit gives a null body for non-2xx HTTP replies; this shows an alert, and
                // dismissing it sends the exit request.
                if( responseInfo == null ){
                    showAlertTips("提示", "服务器异常，请稍后再试", true, new AlertTipsCallBack() {
                        @Override
                        public void dissmissCallBack() {
                            onButtonExitClick(null);
                        }
                    });
                    return ;
                }
                if( responseInfo.getCode() == 200 ){
                    GamePairEntity result = responseInfo.getInfo();
                    // A result of 0 means no partner yet, so the next poll is scheduled 1000 ms
                    // later.
                    if( result.getResult() == 0 ){
                        if(canncelNet){
                            return ;
                        }
                        // Posting on pollHandler lets onPause remove this waiting poll.
                        pollHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getGamePairResult();

                            }
                        },1000);

                    }else{
                        Gson gson = new Gson();
                        // The whole pairing result is serialised and handed to the next screen as
                        // "info".
                        String strInfo = gson.toJson(result);

                        // commtest 0 goes straight to the web view; otherwise role "A" opens
                        // GameSpeakTestActivity and any other role opens the B variant, and the
                        // waiting screen finishes in each case.
                        if( result.getCommtest() == 0  ){
                            Intent intent = new Intent(GamePairActivity.this, WebViewActivity.class);
                            intent.putExtra( "info", strInfo );
                            intent.putExtra("msg", "正在进入游戏...");
                            intent.putExtra("selectmenu", strSelectMenu);
                            startActivity(intent);
                            finish();
                        }else{

                            if( result.getRole().equals("A")){
                                Intent intent = new Intent(GamePairActivity.this, GameSpeakTestActivity.class);
                                intent.putExtra( "info", strInfo );
                                intent.putExtra("selectmenu", strSelectMenu);
                                startActivity(intent);
                                finish();
                            }else{
                                Intent intent = new Intent(GamePairActivity.this, GameSpeakTestBActivity.class);
                                intent.putExtra( "info", strInfo );
                                intent.putExtra("selectmenu", strSelectMenu);
                                startActivity(intent);
                                finish();
                            }
                        }

                    }

                }else if( responseInfo.getCode() == 602 ){
                    // Code 602 leads to a join request; polling resumes from joinGame once the
                    // join succeeds. Any other code ends the loop without a message.
                    joinGame();
                }

            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<GamePairEntity>> call, Throwable t) {
                // Dismissing the alert sends the exit request and also finishes the screen.
                showAlertTips("提示", "服务器异常，请稍后再试", true, new AlertTipsCallBack() {
                    @Override
                    public void dissmissCallBack() {
                        onButtonExitClick(null);
                        finish();
                    }
                });
            }
        });


    }
    public void joinGame(){

        String token = LocalDataHelper.getSPValueByKey(GamePairActivity.this, "token");
        ApiService service = ServiceGenerator.getInstance().createService(ApiService.class);

        // Sends the menu code in lower case together with gameLevel.
        Call<ZTCHttpResponseInfo<JsonObject>> call = service.joinGame( token, menuInfo.getCode().toLowerCase(),gameLevel);
        call.enqueue(new retrofit2.Callback<ZTCHttpResponseInfo<JsonObject>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<JsonObject>> call, Response<ZTCHttpResponseInfo<JsonObject>> response) {

                ZTCHttpResponseInfo<JsonObject> responseInfo = response.body();
                if( responseInfo == null ){
                    showAlertTips("提示", "服务器异常，请稍后再试", true, new AlertTipsCallBack() {
                        @Override
                        public void dissmissCallBack() {
                            finish();
                        }
                    });
                    return ;
                }
                if( responseInfo.getCode() == 200 ){
                    // Replacing jsonTips changes the tip text shown; the timer period changes only
                    // if no task was scheduled before.
                    jsonTips = responseInfo.getInfo();
                    initTipsTimer();
                    // Restarts the polling loop that had stopped on 602.
                    getGamePairResult();


                }else if( responseInfo.getCode() == 601 ){
                        // Code 601 closes the screen without any message.
                        finish();
                }

            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<JsonObject>> call, Throwable t) {
                showAlertTips("提示", "服务器异常，请稍后再试", true, new AlertTipsCallBack() {
                    @Override
                    public void dissmissCallBack() {
                        finish();
                    }
                });
            }
        });


    }

    @OnClick(R.id.btnexit)
    public void onButtonExitClick(Button btnExit){

        String token = LocalDataHelper.getSPValueByKey(GamePairActivity.this, "token");
        ApiService service = ServiceGenerator.getInstance().createService(ApiService.class);

        Call<ZTCHttpResponseInfo<HashMap<String,String>>> call = service.cancelJoinGame( token);
        call.enqueue(new retrofit2.Callback<ZTCHttpResponseInfo<HashMap<String,String>>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<HashMap<String,String>>> call, Response<ZTCHttpResponseInfo<HashMap<String,String>>> response) {

                ZTCHttpResponseInfo<HashMap<String,String>> responseInfo = response.body();
                if( responseInfo == null ){
                    showToast("退出失败，请重试");
                    return ;
                }
                if( responseInfo.getCode() == 200 ){
                    // The screen closes only after the server confirms the cancel with 200.
                    finish();
                }else if( responseInfo.getCode() == 605 ){
                    // Code 605 means pairing already succeeded, so the screen stays open and
                    // polling can still route to the game.
                    showAlertTips("提示", "您已经配对成功，请稍等！",true);
                }else{
                    showToast("退出失败，请重试");
                }

            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<HashMap<String,String>>> call, Throwable t) {

            }
        });


    }

    @Override
    protected void onPause() {
        // Stops a reply that is already in flight from scheduling the next poll.
        canncelNet = true;
        // A poll still waiting would run beside the one onResume starts.
        pollHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Clearing the flag before polling matters because getGamePairResult returns early while
        // the flag is set.
        canncelNet = false;
        getGamePairResult();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        canncelNet = true;
        // Cancels the in-flight pair-result request so its callback does not act on a destroyed
        // screen.
        call.cancel();
        // The timer is cancelled only when a task was scheduled on it.
        if(timer!= null && task !=null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into a cancel request, so the screen closes only when the
        // server confirms.
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            onButtonExitClick(null);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
