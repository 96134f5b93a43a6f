/*
 * Runs the listening side of a voice check between two paired players before a game. It parses the
 * pairing JSON from the intent, accepts the partner's incoming audio call with its own microphone
 * muted, and waits for the partner's text-ID message over NIM before starting a 40-second
 * countdown; after a role exchange the countdown starts at once. The player's yes/no answer, or
 * the end of the countdown, goes to the server through commTestJudgeRead. The server's nextstate
 * reply is forwarded to the partner and picks the next screen: game page, fail page, a retest, or
 * the speaking screen with roles swapped. Leaving by this player's own choice is reported to the
 * server and partner in onDestroy.
 */
package com.solberix.sixztc.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.entity.GamePairEntity;
import com.solberix.sixztc.entity.ZTCHttpResponseInfo;
import com.solberix.sixztc.http.ApiService;
import com.solberix.sixztc.http.ServiceGenerator;
import com.solberix.sixztc.receiver.PhoneCallStateObserver;
import com.solberix.sixztc.ui.webview.WebViewActivity;
import com.solberix.sixztc.yunxin.AVChatProfile;
import com.solberix.sixztc.yunxin.YunxinIMManager;
import com.solberix.sixztc.yunxin.YunxinMsgType;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GameSpeakTestBActivity extends BaseActivity {
    @BindView(R.id.othernickname)
    public TextView txtOtherName;
    @BindView(R.id.btnlisteneryes)
    public Button btnListenYes;
    @BindView(R.id.btnlistenerno)
    public Button btnListenNo;
    @BindView(R.id.speaktimelimt)
    public TextView speakLimtTime;

    /**
     * Raw pairing JSON from the "info" extra; parsed into model and passed on unchanged to
     * whichever screen comes next.
     */
    String strJSONInfo = "";

    //注册消息事件
    Observer<List<IMMessage>> incomingMessageObserver;
    Observer<AVChatData> observerIncommingCall;
    Observer<AVChatCommonEvent> callHangupObserver;

    /**
     * Filled from the first text-ID message only, then handed on as the "txtId" extra when the
     * roles swap; stays empty if no such message arrived.
     */
    String receiveTxtId = "";

    GamePairEntity model;//开始游戏的参数
    /**
     * True when this screen is reached after the roles were swapped; the countdown then starts at
     * once instead of waiting for the partner's text-ID message.
     */
    private boolean isExchangeRole = false;
    private String strSelectMenu = "";

    /**
     * Set only when this player leaves: back button, back key, or a network or server error
     * dialog. onDestroy then tells the server and partner; the partner-exit path leaves it false.
     */
    boolean pairingExitGame = false;

    private CountDownTimer mCountTimer;

    /**
     * Becomes true once the partner's text-ID message has been answered; it stops the 6-second
     * network alert and makes quitGame report QUIT instead of TIMEOUT.
     */
    private boolean isReceiveConfirmMsg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_speak_test_b);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Binding comes before any use of the bound views below (nickname, countdown text).
        ButterKnife.bind(this);

        setupViews();

        setTitle("语音通讯检测");

        Intent intent = getIntent();
        isExchangeRole = intent.getBooleanExtra("isExchange", false);
        strJSONInfo = intent.getStringExtra("info");
        strSelectMenu = intent.getStringExtra("selectmenu");
        model = new Gson().fromJson(strJSONInfo, GamePairEntity.class);
        // The first entry of the partner list is treated as the partner; with no model or an empty
        // list the name stays unset.
        if (null != model && null != model.getOther() && model.getOther().size() > 0) {
            txtOtherName.setText("合作方：" + model.getOther().get(0).getNickname());
        }

        registerYXRelation();

        // This side only listens: own microphone muted, output to the loudspeaker. The same pair
        // is applied again once a call is accepted.
        AVChatManager.getInstance().muteLocalAudio(true);
        AVChatManager.getInstance().setSpeaker(true);

        setupCountTimer();

        // Both paths create the timer first. On a first pass the timer is started later by the
        // partner's text-ID message, and the delayed check guards against that message never
        // coming.
        if (isExchangeRole) {
            mCountTimer.start();
        }else{
            closePageWithNetErr();
        }
    }

    /**
     * One-shot check 6000 ms later: if no text-ID message has been confirmed by then, an alert is
     * shown and the page closes as a self-exit, so onDestroy reports the quit.
     */
    private void closePageWithNetErr() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isReceiveConfirmMsg) {
                    showAlertTips("与对方的网络连接不稳定，请稍后再试", "", true, new AlertTipsCallBack() {
                        @Override
                        public void dissmissCallBack() {
                            pairingExitGame = true;
                            finish();
                        }
                    });
                }
            }
        }, 6000);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pairingExitGame = true;
                finish();
            }
        });
    }

    public void setupCountTimer() {
        // Built only once, so the dialogs that restart it reuse the same instance and each start
        // counts from 40 s again.
        if (null == mCountTimer) {
            mCountTimer = new CountDownTimer(40000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // The shown value runs 20 s behind the real timer: at 35000 ms left it shows
                    // 35 − 20 = 15, and at 18000 ms it gives −2 and shows "0", holding there until
                    // the end.
                    long second = millisUntilFinished / 1000 - 20;
                    if (second > 0) {
                        speakLimtTime.setText("" + second);
                    } else {
                        speakLimtTime.setText("0");
                    }
                }

                @Override
                public void onFinish() {
                    // Reaching 40 s without an answer reports result "3", next to "1" and "2" from
                    // the buttons.
                    commTestJudgeRead("3");

                }

            };
        }
    }

    public void quitGame() {
        //退出游戏
        String strToken = LocalDataHelper.getSPValueByKey(this, "token");
        // Sends the token from shared preferences; the reason is QUIT once the partner's text-ID
        // was confirmed, else TIMEOUT. The reply changes no state on this page.
        Call<ZTCHttpResponseInfo<JsonObject>> call = ServiceGenerator.getInstance().createService(ApiService.class).quitGame(strToken, isReceiveConfirmMsg?"QUIT":"TIMEOUT");
        call.enqueue(new Callback<ZTCHttpResponseInfo<JsonObject>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<JsonObject>> call, Response<ZTCHttpResponseInfo<JsonObject>> response) {
                if (response.body() != null) {
                    response.body().getCode();
                }
            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<JsonObject>> call, Throwable t) {
            }
        });
    }

    @OnClick({R.id.btnlisteneryes, R.id.btnlistenerno})
    public void buttonClick(Button btn) {
        // The yes button reports "1" and any other bound button, here the no button, reports "2".
        commTestJudgeRead(btn.getId() == R.id.btnlisteneryes ? "1" : "2");
    }

    //语音通讯测试（B方针对测试结果上报）
    public void commTestJudgeRead(String testresult) {
        // Called from the answer buttons and from the countdown's end. A failed request or empty
        // body closes the page as a server error.
        String strToken = LocalDataHelper.getSPValueByKey(this, "token");
        Call<ZTCHttpResponseInfo<HashMap<String, Object>>> call = ServiceGenerator.getInstance().createService(ApiService.class).commTestJudgeRead(strToken, testresult);
        call.enqueue(new Callback<ZTCHttpResponseInfo<HashMap<String, Object>>>() {
            @Override
            public void onResponse(Call<ZTCHttpResponseInfo<HashMap<String, Object>>> call, Response<ZTCHttpResponseInfo<HashMap<String, Object>>> response) {
                ZTCHttpResponseInfo<HashMap<String, Object>> res = response.body();
                // Only code 200 is acted on. Other codes leave the timer and the page as they are;
                // an answer without a body ends the test as a failed request does.
                if (res == null) {
                    closePageWithServerErr();
                } else if (res.getCode() == 200) {
                    // The countdown stops before any branch, so it only runs again where a retest
                    // dialog restarts it.
                    if (null != mCountTimer) {
                        mCountTimer.cancel();
                    }
                    HashMap<String, Object> info = res.getInfo();
                    // Only a T_O reply carries a reason; for other states reason_content stays
                    // empty and the partner gets an empty reason.
                    String nextstate = info.get("nextstate").toString();
                    String reason_content = "";
                    if ("T_O".equals(nextstate)) {
                        reason_content = info.get("reason").toString();
                    }
                    // reason string 原因编码，T_O类型的nextstate才存在
                    YunxinIMManager.sendTextMsg(YunxinMsgType.MPNIMManagerGameStateNextState, model.getOther().get(0).getAcc_id(), nextstate, reason_content);

                    // A timeout result "3" leads to the fail page whatever nextstate says;
                    // otherwise nextstate alone picks the branch.
                    if ("3".equals(testresult)) {
                        AVChatProfile.getInstance().hangUp2();
                        Intent intent = new Intent(GameSpeakTestBActivity.this, GamePairFailActivity.class);
                        intent.putExtra("isOthers", false);
                        intent.putExtra("msgCode", reason_content);
                        startActivity(intent);
                        finish();
                    } else if ("T_F".equals(nextstate)) {
                        AVChatProfile.getInstance().hangUp2();
                        Intent intent = new Intent(GameSpeakTestBActivity.this, WebViewActivity.class);
                        intent.putExtra("info", strJSONInfo);
                        intent.putExtra("msg", "试音成功，正在进入游戏...");
                        intent.putExtra("selectmenu", strSelectMenu);
                        startActivity(intent);
                        finish();
                    } else if ("T_O".equals(nextstate)) {
                        AVChatProfile.getInstance().hangUp2();
                        Intent intent = new Intent(GameSpeakTestBActivity.this, GamePairFailActivity.class);
                        intent.putExtra("isOthers", false);
                        intent.putExtra("msgCode", reason_content);
                        startActivity(intent);
                        finish();
                    } else if ("T_R_B".equals(nextstate)) {
                        // T_R_B: a role-"a" player hears that the other side will retest and
                        // restarts the countdown after the dialog. Any other role moves to the
                        // speaking screen with isExchange set, carrying the received text id.
                        if (model.getRole().equalsIgnoreCase("a")) {
                            showAlertTips("", "对方准备重新试音", true, new AlertTipsCallBack() {
                                @Override
                                public void dissmissCallBack() {
                                    if (null != mCountTimer) {
                                        mCountTimer.start();
                                    }
                                }
                            });
                        } else {
                            showAlertTips("语音测试成功", "请稍后，正在对换角色", true, new AlertTipsCallBack() {
                                @Override
                                public void dissmissCallBack() {
                                    Intent intent = new Intent(GameSpeakTestBActivity.this, GameSpeakTestActivity.class);
                                    intent.putExtra("txtId", receiveTxtId);
                                    intent.putExtra("info", strJSONInfo);
                                    intent.putExtra("isExchange", true);
                                    intent.putExtra("selectmenu", strSelectMenu);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    } else if ("T_R_A".equals(nextstate)) {
                        // T_R_A mirrors T_R_B with the roles reversed: role "a" swaps to the
                        // speaking screen, the other role restarts the countdown.
                        if (model.getRole().equalsIgnoreCase("a")) {
                            showAlertTips("语音测试成功", "请稍后，正在对换角色", true, new AlertTipsCallBack() {
                                @Override
                                public void dissmissCallBack() {
                                    Intent intent = new Intent(GameSpeakTestBActivity.this, GameSpeakTestActivity.class);
                                    intent.putExtra("txtId", receiveTxtId);
                                    intent.putExtra("info", strJSONInfo);
                                    intent.putExtra("isExchange", true);
                                    intent.putExtra("selectmenu", strSelectMenu);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else {
                            showAlertTips("", "对方准备重新试音", true, new AlertTipsCallBack() {
                                @Override
                                public void dissmissCallBack() {
                                    if (null != mCountTimer) {
                                        mCountTimer.start();
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ZTCHttpResponseInfo<HashMap<String, Object>>> call, Throwable t) {
                closePageWithServerErr();
            }
        });
    }

    /**
     * 后台请求失败，提示后中断游戏
     */
    private void closePageWithServerErr() {
        // Shown after a failed or empty server reply; closing counts as a self-exit, so onDestroy
        // still notifies the server and partner.
        showAlertTips("提示", "服务器异常，请稍后再试", true, new AlertTipsCallBack() {
            @Override
            public void dissmissCallBack() {
                pairingExitGame = true;
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        //如果测试主动退出，则主动发送信令
        if (pairingExitGame) {
            // Only a self-exit reports the quit, hangs up and sends the exit message; when the
            // partner left first, no exit message is sent back.
            quitGame();

            AVChatProfile.getInstance().hangUp2();

            if (null != model && null != model.getOther() && model.getOther().size() > 0) {
                YunxinIMManager.sendTextMsg(YunxinMsgType.MPNIMManagerPlayGameExit, model.getOther().get(0).getAcc_id(), "");
            }
        }
        // The timer always exists here because onCreate creates it.
        mCountTimer.cancel();
        unbindYXRelation();
        super.onDestroy();
    }

    /**
     * Called once from onCreate; unbindYXRelation in onDestroy undoes each registration.
     */
    public void registerYXRelation() {
        //注册云信相关的事件
        //监听呼叫
        registerAVChatIncomingCallObserver(true);
        registerHangUpObserver(true);
        //注册接收文字消息
        regListenYunxinIMMsg(true);
    }

    public void unbindYXRelation() {
        //注销云信相关的事件
        //监听呼叫
        registerAVChatIncomingCallObserver(false);
        registerHangUpObserver(false);
        //注销接收文字消息
        regListenYunxinIMMsg(false);
    }

    /**
     * The observer is made lazily and kept, so the unregister call passes the same instance that
     * was registered.
     */
    private void registerAVChatIncomingCallObserver(boolean register) {
        if (observerIncommingCall == null) {
            observerIncommingCall = new Observer<AVChatData>() {
                @Override
                public void onEvent(AVChatData avChatData) {
                    // Calls are also turned away while another audio chat is marked active in
                    // AVChatProfile.
                    boolean phoneIdle = PhoneCallStateObserver.getInstance().getPhoneCallState() == PhoneCallStateObserver.PhoneCallStateEnum.IDLE;
                    if (!phoneIdle || AVChatProfile.getInstance().isAVChatting()) {
                        // 1,有电话的时候，自动拒绝
                        AVChatManager.getInstance().sendControlCommand(avChatData.getChatId(), (byte) 9, null);
                        return;
                    }
                    // Shared call state is marked busy before accepting; the hang-up observer
                    // resets it.
                    AVChatProfile.getInstance().setAVChatting(true);
                    AVChatProfile.getInstance().setSelfCall(false);
                    AVChatProfile.getInstance().setChatId(avChatData.getChatId());

                    AVChatManager.getInstance().enableRtc();

                    AVChatParameters parameters = new AVChatParameters();
                    // Server-side audio recording is requested before accepting the call, so it
                    // applies to this chat.
                    parameters.set(AVChatParameters.KEY_SERVER_AUDIO_RECORD, true);
                    AVChatManager.getInstance().setParameters(parameters);//录制音频

                    AVChatManager.getInstance().accept2(avChatData.getChatId(), new AVChatCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // Mute and loudspeaker are applied again after joining. A failed
                            // accept only shows a toast and leaves the chat state marked busy.
                            AVChatManager.getInstance().muteLocalAudio(true);
                            AVChatManager.getInstance().setSpeaker(true);

                        }

                        @Override
                        public void onFailed(int i) {
                            showToast("通讯连接失败,(错误码:" + i + ")");
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            showToast("通讯连接异常!");
                        }
                    });
                }
            };
        }
        AVChatManager.getInstance().observeIncomingCall(observerIncommingCall, register);
    }

    private void registerHangUpObserver(boolean register) {
        if (callHangupObserver == null) {
            callHangupObserver = new Observer<AVChatCommonEvent>() {
                @Override
                public void onEvent(AVChatCommonEvent baseData) {
                    // Any hang-up turns RTC off and returns the shared state to idle: not
                    // chatting, self-call true, chat id 0.
                    AVChatManager.getInstance().disableRtc();

                    AVChatProfile.getInstance().setAVChatting(false);
                    AVChatProfile.getInstance().setSelfCall(true);
                    AVChatProfile.getInstance().setChatId(0);

                }
            };
        }
        AVChatManager.getInstance().observeHangUpNotification(callHangupObserver, register);
    }

    public void regListenYunxinIMMsg(boolean reg) {

        if (incomingMessageObserver == null) {
            incomingMessageObserver = new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> imMessages) {
                    if (imMessages != null && imMessages.size() > 0) {
                        // Only the first message of each batch is read; the rest are ignored.
                        IMMessage tmpMsg = imMessages.get(0);
                        if (tmpMsg.getRemoteExtension() != null && tmpMsg.getRemoteExtension().size() > 0) {
                            Map<String, Object> extension = tmpMsg.getRemoteExtension();
                            // The "state" entry of the remote extension decides the action: a
                            // text-ID message starts the test, an exit message ends it.
                            if ((Integer) extension.get("state") == YunxinMsgType.MPNIMManagerGameStateTextID.value()) {
                                if (TextUtils.isEmpty(receiveTxtId)) {//如果尚未赋值才赋值
                                    receiveTxtId = extension.get("messagestr").toString();
                                    // The confirmation lets the partner know the id arrived; the
                                    // countdown starts only now on a first pass, and repeated
                                    // text-ID messages are ignored.
                                    YunxinIMManager.sendTextMsg(YunxinMsgType.MPNIMManagerGameStateConfirm, model.getOther().get(0).getAcc_id(), "");
                                    //开始计时
                                    mCountTimer.start();

                                    // From here the 6-second network alert does nothing, and a
                                    // later quit is reported as QUIT.
                                    isReceiveConfirmMsg = true;
                                }
                            } else if ((Integer) extension.get("state") == YunxinMsgType.MPNIMManagerPlayGameExit.value()) {
                                // The partner left: countdown stopped, call dropped, and the page
                                // closes without setting pairingExitGame.
                                mCountTimer.cancel();

                                AVChatProfile.getInstance().hangUp2();

                                showAlertTips("提示", "对方玩家已违例退出，游戏结束", true, new AlertTipsCallBack() {
                                    @Override
                                    public void dissmissCallBack() {
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                }
            };
        }
        // The message observer is added or removed depending on reg, like the two call observers.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, reg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key counts as a self-exit; the key is then handled as usual by the base
            // class.
            pairingExitGame = true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
