/*
 * Runs the voice-check step of a paired game for the player who reads a line aloud. On creation it
 * parses the pairing JSON, registers incoming-call, hang-up and message observers, and asks the
 * server for a text ID to display. When the page was not reached by a role swap, that ID is sent
 * to the partner by instant message and resent every 2 seconds until a confirm message arrives.
 * The confirm places an audio call and starts a 60-second countdown that leaves the microphone
 * open for the first 20 seconds. A later next-state message decides whether to enter the game,
 * show a failure page, swap roles or read again, and onDestroy reports a quit only when
 * pairingExitGame is set.
 */
package com.solberix.sixztc.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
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
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *语音通信测试-A角色
 */
public class GameSpeakTestActivity extends BaseActivity {
    @BindView(R.id.speaktext)
    public TextView txtSpeakText;
    /**
     * Shows the seconds left for speaking; it is cleared once the microphone is muted, and
     * speakTimeUnit then shows the recording-closed text instead of the unit.
     */
    @BindView(R.id.speaktimelimt)
    public TextView speakLimtTime;
    @BindView(R.id.speaktimeunit)
    public TextView speakTimeUnit;
    @BindView(R.id.othernickname)
    public TextView OtherName;
    @BindView(R.id.txtTips)
    public TextView txtTips;
    /**
     * Raw pairing JSON from the intent; it is parsed into model and also forwarded unchanged as
     * the "info" extra to whichever activity comes next.
     */
    String strJSONInfo = "";
    private CountDownTimer mCountTimer;
    private String otherYXId;
    /**
     * True when this page was opened after a role swap; it then skips the text-ID handshake,
     * starts the countdown as soon as the text arrives, and ignores confirm messages.
     */
    private boolean isExchangeRole = false;
    /**
     * Menu selection from the intent; it is only passed on as the "selectmenu" extra to the game
     * or role-swap page.
     */
    private String strSelectMenu = "";
    /**
     * Set only on exits that count as leaving the game (back button, back key, error alerts).
     * onDestroy checks it to decide whether to report the quit, hang up and notify the partner.
     */
    boolean pairingExitGame = false;
    /**
     * Becomes true when the partner's confirm arrives; it stops the resend chain and makes
     * quitGame report "QUIT" instead of "TIMEOUT".
     */
    private boolean isReceiveConfirmMsg = false;
    /**
     * Counts resends of the text ID, not including the first send; at 3 the next check shows the
     * alert instead.
     */
    int iMsgRetryCount=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_speak_test);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        ButterKnife.bind(this);
        setupViews();
        setTitle("语音通讯检测");
        Intent intent = getIntent();
        // Defaults to false when the extra is absent, so a plain launch behaves as the first
        // reader.
        isExchangeRole = intent.getBooleanExtra("isExchange", false);
        strJSONInfo = intent.getStringExtra("info");
        strSelectMenu = intent.getStringExtra("selectmenu");
        // model stays null if the JSON is null; the handshake, call and exit-message code all read
        // model.getOther().get(0).
        model = new Gson().fromJson(strJSONInfo, GamePairEntity.class);
        // Observers are registered before the countdown exists; the message handlers use
        // mCountTimer, so they rely on no message being delivered before onCreate returns.
        registerYXRelation();
        AVChatManager.getInstance().muteLocalAudio(false);//语音打开
        if (!AVChatManager.getInstance().speakerEnabled()) {//打开扬声器
            AVChatManager.getInstance().setSpeaker(true);
        }
        // The timer is built before the server request is issued because the response callback may
        // start it.
        setupCountTimer();
        getCommTestInitInfo();
        // The nickname is shown only when the partner list has at least one entry; the first entry
        // is taken as the partner.
        if(model!=null&&model.getOther()!=null&&model.getOther().size()>0){
            OtherName.setText("合作方："+model.getOther().get(0).getNickname());
        }
    }

    /**
     * 等待合作方发送二次确认消息超时处理
     * 如果6秒内没收到，说明网络通讯异常，中断游戏
     */
    private void closePageWithNetErr() {
        // A single check posted 6000 ms ahead on a Handler: if no confirm has arrived by then, an
        // alert is shown, and dismissing it takes the quit path. Unlike reTrySendMsgToB it sends
        // nothing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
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

    /**
     * 重试向对方发送游戏消息
     *
     * @param iTxtID 语音内容ID
     */
    private void reTrySendMsgToB(int iTxtID) {
        // Each call posts one check 2000 ms ahead and calls itself again after a resend. With the
        // first send at t=0, resends go out near 2, 4 and 6 seconds, and if no confirm has come
        // the alert shows near 8 seconds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // isReceiveConfirmMsg is only set when the confirm message arrives, and that stops
                // the resend chain. A confirm at any point, or leaving the page, cancels the
                // remaining resends and the alert.
                if (!isReceiveConfirmMsg && !isFinishing()) {
                    if(iMsgRetryCount<3) {
                        iMsgRetryCount++;
                        // The resend carries the same text ID as the first send, so the partner
                        // gets the same line each time.
                        YunxinIMManager.sendTextMsg(YunxinMsgType.MPNIMManagerGameStateTextID, model.getOther().get(0).getAcc_id(), String.valueOf(iTxtID));
                        reTrySendMsgToB(iTxtID);
                    }else {
                        // Dismissing this alert sets pairingExitGame. Because no confirm came,
                        // onDestroy then reports the quit with reason "TIMEOUT".
                        showAlertTips("提示", "与对方的网络连接不稳定，请稍后再试", true, new AlertTipsCallBack() {
                            @Override
                            public void dissmissCallBack() {
                                pairingExitGame = true;
                                finish();
                            }
                        });
                    }
                }
            }
        }, 2000);
    }

    public void setupCountTimer() {
        // Created once and reused. cancel followed by start, as in the retry branches, runs a
        // fresh full minute.
        if (mCountTimer == null) {
            // Total length 60000 ms with a tick every 1000 ms.
            mCountTimer = new CountDownTimer(1 * 60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The last 40 seconds are set aside for waiting, so only the first 20 count
                    // down. For example, 45500 ms left gives 45 - 40 = 5 shown, while 40900 ms
                    // gives 0 and the microphone is muted.
                    long iSurplusTime = millisUntilFinished / 1000-40;
                    if (iSurplusTime > 0) {
                        speakLimtTime.setText(iSurplusTime + "");
                        speakTimeUnit.setText("秒");
                    } else {
                        // Runs on every tick from then on, so the microphone stays muted until a
                        // retry branch unmutes it and restarts the timer.
                        AVChatManager.getInstance().muteLocalAudio(true);
                        speakLimtTime.setText("");
                        speakTimeUnit.setText("录音已关闭");
                    }
                }

                // Fires once the whole minute passes without a cancel; a next-state message or
                // partner exit cancels the timer first.
                @Override
                public void onFinish() {
                    //后台处理
                    commTestTimeOut();
                }
            };
        }
    }

    /**
     * 根据语音内容ID，获取语音内容显示
     */
    private void setSpeakText(int iTextID) {

        // The string resource holds a JSON object whose "commtesttext" key is an array of lines.
        String commtext = this.getResources().getString(R.string.commenttext);
        Gson gson = new Gson();
        // Gson turns a JSON array into a List, so the value can be read as a list of strings even
        // though the type token says Object.
        Map<String, List<String>> map = gson.fromJson(commtext, new TypeToken<Map<String, Object>>() {
        }.getType());
        List<String> commlist = map.get("commtesttext");
        // The server ID is used as a zero-based index; an ID outside the list throws.
        String strCommText = commlist.get(iTextID);
        txtSpeakText.setText(strCommText);
    }

    /**
     * 获取通讯测试初始化的内容
     * 后台随机的一条语音内容ID
     */
    public void getCommTestInitInfo() {
        String token = LocalDataHelper.getSPValueByKey(this, "token");
        ApiService service = ServiceGenerator.getInstance().createService(ApiService.class);
        service.getCommTestInitInfo(token)
                .enqueue(new Callback<ZTCHttpResponseInfo<HashMap<String, Object>>>() {
                    @Override
                    public void onResponse(Call<ZTCHttpResponseInfo<HashMap<String, Object>>> call, Response<ZTCHttpResponseInfo<HashMap<String, Object>>> response) {
                        ZTCHttpResponseInfo<HashMap<String, Object>> info = response.body();
                        // Retrofit gives a null body for a non-success HTTP status as well as an
                        // empty one; both end the page through the server-error alert.
                        if (info == null) {
                            closePageWithServerErr();
                        } else if (info.getCode() == 200) {
                            // Gson reads JSON numbers inside an Object map as Double, so the ID is
                            // cast and truncated; for example, 3.0 becomes index 3. Codes other
                            // than 200 leave the page without text and take no action.
                            int iTextID = ((Double) info.getInfo().get("textid")).intValue();
                            setSpeakText(iTextID);
                            if (!isExchangeRole) {
                                //玩家A，发送文本内容ID给B
                                YunxinIMManager.sendTextMsg(YunxinMsgType.MPNIMManagerGameStateTextID, model.getOther().get(0).getAcc_id(), String.valueOf(iTextID));
                                reTrySendMsgToB(iTextID);
                            }else {
                                // After a swap there is no handshake: the countdown starts
                                // immediately and isReceiveConfirmMsg stays false.
                                mCountTimer.start();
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
        // Dismissal counts as leaving the game, so onDestroy reports the quit and tells the
        // partner.
        showAlertTips("提示", "服务器异常，请稍后再试", true, new AlertTipsCallBack() {
            @Override
            public void dissmissCallBack() {
                pairingExitGame = true;
                finish();
            }
        });
    }

    /**
     * 通知后台本地朗读完毕
     */
    private void commTestFinishRead() {
        // Reports that reading has finished; the answer and any failure are ignored.
        String token = LocalDataHelper.getSPValueByKey(this, "token");
        ApiService service = ServiceGenerator.getInstance().createService(ApiService.class);
        service.commTestFinishRead(token)
                .enqueue(new Callback<ZTCHttpResponseInfo<HashMap<String, Object>>>() {
                    @Override
                    public void onResponse(Call<ZTCHttpResponseInfo<HashMap<String, Object>>> call, Response<ZTCHttpResponseInfo<HashMap<String, Object>>> response) {
                        ZTCHttpResponseInfo<HashMap<String, Object>> info = response.body();
                        if (info != null && info.getCode() == 200) {

                        }
                    }

                    @Override
                    public void onFailure(Call<ZTCHttpResponseInfo<HashMap<String, Object>>> call, Throwable t) {

                    }
                });
    }

    /**
     * Called from the countdown's onFinish once the full minute has passed without a result from
     * the partner.
     */
    public void commTestTimeOut() {
        String token = LocalDataHelper.getSPValueByKey(this, "token");
        ApiService service = ServiceGenerator.getInstance().createService(ApiService.class);
        service.commTestTimeOut(token)
                .enqueue(new Callback<ZTCHttpResponseInfo<HashMap<String, Object>>>() {
                    @Override
                    public void onResponse(Call<ZTCHttpResponseInfo<HashMap<String, Object>>> call, Response<ZTCHttpResponseInfo<HashMap<String, Object>>> response) {
                        ZTCHttpResponseInfo<HashMap<String, Object>> info = response.body();
                        // The page moves to the failure screen only on code 200. Any other code
                        // leaves the page open with the countdown already finished; a failed
                        // request or an answer without a body ends the test.
                        if (info == null) {
                            closePageWithServerErr();
                        } else if (info.getCode() == 200) {
                            // The call is hung up before the failure page opens, and
                            // pairingExitGame is left false, so onDestroy sends no quit.
                            AVChatProfile.getInstance().hangUp2();//关闭语音
                            Intent intent = new Intent(GameSpeakTestActivity.this, GamePairFailActivity.class);
                            intent.putExtra("isOthers", true);
                            intent.putExtra("msgCode", "UNSELECTED");//未录制超时退出
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ZTCHttpResponseInfo<HashMap<String, Object>>> call, Throwable t) {
                        closePageWithServerErr();
                    }
                });
    }

    GamePairEntity model;

    /**
     * 用户选择退出游戏
     */
    public void quitGame() {
        // Reports the exit reason: "QUIT" once the partner has confirmed, otherwise "TIMEOUT". The
        // reply and any failure are ignored.
        String token = LocalDataHelper.getSPValueByKey(GameSpeakTestActivity.this, "token");
        ApiService service = ServiceGenerator.getInstance().createService(ApiService.class);
        service.quitGame(token,isReceiveConfirmMsg?"QUIT":"TIMEOUT")
                .enqueue(new Callback<ZTCHttpResponseInfo<JsonObject>>() {
                    @Override
                    public void onResponse(Call<ZTCHttpResponseInfo<JsonObject>> call, Response<ZTCHttpResponseInfo<JsonObject>> response) {
                        ZTCHttpResponseInfo<JsonObject> info = response.body();
                        if (info != null && info.getCode() == 200) {

                        }
                    }

                    @Override
                    public void onFailure(Call<ZTCHttpResponseInfo<JsonObject>> call, Throwable t) {

                    }
                });
    }

    /**
     * Sends the audio call's chat ID to the server after a successful call; the reply is ignored.
     */
    public void sumbitChannelId(String chatId) {
        String token = LocalDataHelper.getSPValueByKey(this, "token");
        ApiService service = ServiceGenerator.getInstance().createService(ApiService.class);
        service.sumbitChannelId(token, chatId)
                .enqueue(new Callback<ZTCHttpResponseInfo<JsonObject>>() {
                    @Override
                    public void onResponse(Call<ZTCHttpResponseInfo<JsonObject>> call, Response<ZTCHttpResponseInfo<JsonObject>> response) {
                    }

                    @Override
                    public void onFailure(Call<ZTCHttpResponseInfo<JsonObject>> call, Throwable t) {
                    }
                });
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // The title-bar back button is treated as leaving the game, so the server and partner are
        // told in onDestroy.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户选择退出游戏
                pairingExitGame = true;
                finish();
            }
        });
    }

    /**
     * Places the audio call to the partner once the confirm arrives, and records the call in
     * AVChatProfile so the incoming-call observer treats this device as busy.
     */
    public void callYunXin(String strAccountYXId) {
        AVChatNotifyOption notifyOption = new AVChatNotifyOption();
        // The notify option carries a fixed extension text. forceKeepCalling is false, so the call
        // is not forced to keep ringing.
        notifyOption.extendMessage = "extra_data";
        notifyOption.forceKeepCalling = false;
        // RTC is enabled before the parameters are set and the call is placed.
        AVChatManager.getInstance().enableRtc();
        //语音必须要的参数设置,开启服务器录制，默认关闭录制
        AVChatParameters parameters = new AVChatParameters();
        parameters.set(AVChatParameters.KEY_SERVER_AUDIO_RECORD, true);
        AVChatManager.getInstance().setParameters(parameters);
        //开始呼叫
        AVChatManager.getInstance().call2(strAccountYXId, AVChatType.AUDIO, notifyOption,
                new AVChatCallback<AVChatData>() {
                    @Override
                    public void onSuccess(AVChatData avChatData) {
                        // On success this device is marked as the caller and the chat ID is
                        // stored. The microphone is then opened for reading and the ID is sent to
                        // the server.
                        AVChatProfile.getInstance().setAVChatting(true);
                        AVChatProfile.getInstance().setSelfCall(true);
                        AVChatProfile.getInstance().setChatId(avChatData.getChatId());
                        AVChatManager.getInstance().muteLocalAudio(false);
                        sumbitChannelId(String.valueOf(avChatData.getChatId()));
                    }

                    @Override
                    public void onFailed(int code) {
                        // Call failures only show a toast; the countdown started by the confirm
                        // keeps running.
                        showToast("通讯失败,（错误码:" + code + "）");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        showToast("通讯异常!");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Only exits that count as leaving send the quit report, hang up and send the exit
        // message. Pages left by a result or by the partner's exit skip this.
        if (pairingExitGame) {
            //用户通知关闭游戏
            quitGame();
            AVChatProfile.getInstance().hangUp2();
            //发送对方点击退出配对
            YunxinIMManager.sendTextMsg(YunxinMsgType.MPNIMManagerPlayGameExit, model.getOther().get(0).getAcc_id(), "");
        }
        // mCountTimer is always set in onCreate, so the cancel here needs no null check.
        mCountTimer.cancel();
        // Observers are removed on every destroy so a finished page no longer reacts to calls or
        // messages.
        unbindYXRelation();
        super.onDestroy();
    }

    /**
     * Registers the three observers; unbindYXRelation removes the same three with register set to
     * false.
     */
    public void registerYXRelation() {
        registerAVChatIncomingCallObserver(true);
        registerHangUpObserver(true);
        regListenYunxinIMMsg(true);
    }

    public void unbindYXRelation() {
        registerAVChatIncomingCallObserver(false);
        registerHangUpObserver(false);
        regListenYunxinIMMsg(false);
    }

    Observer<AVChatData> observerIncommingCall;

    private void registerAVChatIncomingCallObserver(boolean register) {
        // The observer is built once and cached, so the unregister call passes the same instance
        // that was registered.
        if (observerIncommingCall == null) {
            observerIncommingCall = new Observer<AVChatData>() {
                @Override
                public void onEvent(AVChatData data) {
                    //收到来电
                    if (PhoneCallStateObserver.getInstance().getPhoneCallState() == PhoneCallStateObserver.PhoneCallStateEnum.IDLE
                            && !AVChatProfile.getInstance().isAVChatting()) {
                        AVChatProfile.getInstance().setAVChatting(true);
                        AVChatProfile.getInstance().setSelfCall(false);
                        AVChatProfile.getInstance().setChatId(data.getChatId());
                        // The answering side sets up RTC and server audio recording the same way
                        // callYunXin does before accepting.
                        AVChatManager.getInstance().enableRtc();
                        //语音必须要的参数设置,开启服务器录制，默认关闭录制
                        AVChatParameters parameters = new AVChatParameters();
                        parameters.set(AVChatParameters.KEY_SERVER_AUDIO_RECORD, true);
                        AVChatManager.getInstance().setParameters(parameters);
                        AVChatManager.getInstance().accept2(data.getChatId(), new AVChatCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // After accepting, the microphone stays muted and the speaker is
                                // turned on, so this side listens.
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

                    } else {
                        //正忙，拒绝来电
                        AVChatManager.getInstance().sendControlCommand(data.getChatId(), (byte) 9, null);
                    }
                }
            };
        }
        AVChatManager.getInstance().observeIncomingCall(observerIncommingCall, register);
    }

    Observer<AVChatCommonEvent> callHangupObserver;

    private void registerHangUpObserver(boolean register) {
        if (callHangupObserver == null) {
            callHangupObserver = new Observer<AVChatCommonEvent>() {
                @Override
                public void onEvent(AVChatCommonEvent avChatCommonEvent) {
                    // Any hang-up disables RTC and resets the shared profile: not chatting, caller
                    // flag set, chat ID 0.
                    AVChatManager.getInstance().disableRtc();
                    AVChatProfile.getInstance().setAVChatting(false);
                    AVChatProfile.getInstance().setSelfCall(true);
                    AVChatProfile.getInstance().setChatId(0);
                }
            };
        }
        AVChatManager.getInstance().observeHangUpNotification(callHangupObserver, register);
    }

    Observer<List<IMMessage>> incomingMessageObserver;

    /**
     * 玩家游戏过程中的消息通知以及监听
     *
     * @param register 是否注册监听
     */
    public void regListenYunxinIMMsg(boolean register) {
        if (incomingMessageObserver == null) {
            incomingMessageObserver = new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> imMessages) {
                    // Only the first message in each batch is examined, and only when it carries a
                    // remote extension.
                    if (imMessages != null && imMessages.size() > 0) {
                        IMMessage imMsgInfo = imMessages.get(0);
                        if (imMsgInfo.getRemoteExtension() != null && imMsgInfo.getRemoteExtension().size() > 0) {
                            Map<String, Object> extension = imMsgInfo.getRemoteExtension();
                            // The "state" value is cast straight to int. The partner-exit check
                            // returns early so the other states are not checked.
                            if ((int) extension.get("state") == YunxinMsgType.MPNIMManagerPlayGameExit.value()) {
                                // The countdown stops and the call ends. pairingExitGame is left
                                // false, so onDestroy sends no quit or exit message back.
                                mCountTimer.cancel();
                                AVChatProfile.getInstance().hangUp2();
                                showAlertTips("提示", "对方玩家已违例退出，游戏结束", true, new AlertTipsCallBack() {
                                    @Override
                                    public void dissmissCallBack() {
                                        finish();
                                    }
                                });
                                return;
                            }
                            if ((int) extension.get("state") == YunxinMsgType.MPNIMManagerGameStateConfirm.value()) {
                                // The confirm is honoured only before a role swap. It starts the
                                // call and the countdown and sets the flag that stops the resend
                                // chain.
                                if (!isExchangeRole) {
                                    callYunXin(model.getOther().get(0).getAcc_id());
                                    //开始倒计时
                                    mCountTimer.start();
                                    isReceiveConfirmMsg = true;
                                }
                            } else if ((int) extension.get("state") == YunxinMsgType.MPNIMManagerGameStateNextState.value()) {
                                // Every next-state result cancels the countdown first, so the
                                // timeout request cannot fire while the result is handled.
                                mCountTimer.cancel();
                                String msgString = extension.get("messagestr").toString();
                                // "T_F" means the check passed: the call ends and the game page
                                // opens with the pairing JSON and menu.
                                if ("T_F".equalsIgnoreCase(msgString)) {
                                    AVChatProfile.getInstance().hangUp2();//关闭语音
                                    Intent intent = new Intent(GameSpeakTestActivity.this, WebViewActivity.class);
                                    intent.putExtra("info", strJSONInfo);
                                    intent.putExtra("msg", "试音成功，正在进入游戏...");
                                    intent.putExtra("selectmenu", strSelectMenu);
                                    startActivity(intent);
                                    finish();
                                } else if ("T_O".equalsIgnoreCase(msgString)) {
                                    // For "T_O", the server's reason is passed to the failure page
                                    // as msgCode.
                                    String msgCode = extension.get("reason").toString();
                                    Intent intent = new Intent(GameSpeakTestActivity.this, GamePairFailActivity.class);
                                    intent.putExtra("isOthers", true);
                                    intent.putExtra("msgCode", msgCode);
                                    startActivity(intent);
                                    finish();
                                } else if ("T_R_B".equalsIgnoreCase(msgString)) {
                                    //自己角色为A则对换角色，否则重新试音
                                    if (model.getRole().trim().toLowerCase().equals("a")) {
                                        showAlertTips("语音测试成功", "请稍后，正在对换角色", true, new AlertTipsCallBack() {
                                            @Override
                                            public void dissmissCallBack() {
                                                //自己角色为A
                                                Intent intent = new Intent(GameSpeakTestActivity.this, GameSpeakTestBActivity.class);
                                                intent.putExtra("info", strJSONInfo);
                                                intent.putExtra("isExchange", true);
                                                intent.putExtra("selectmenu", strSelectMenu);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                    } else {
                                        showAlertTips("", "对方没听清，请重新试音", true, new AlertTipsCallBack() {
                                            @Override
                                            public void dissmissCallBack() {
                                                //自己角色为Ｂ
                                                //打开录音
                                                AVChatManager.getInstance().muteLocalAudio(false);
                                                txtTips.setText("请再读一次");
                                                //开启倒计时
                                                mCountTimer.start();
                                            }
                                        });
                                    }
                                } else if ("T_R_A".equalsIgnoreCase(msgString)) {
                                    //自己角色为A则重新试音，否则对换角色
                                    if (model.getRole().trim().toLowerCase().equals("a")) {
                                        showAlertTips("", "对方没听清，请重新试音", true, new AlertTipsCallBack() {
                                            @Override
                                            public void dissmissCallBack() {
                                                //自己角色为A
                                                //打开录音
                                                AVChatManager.getInstance().muteLocalAudio(false);
                                                txtTips.setText("请再读一次");
                                                mCountTimer.start();
                                            }
                                        });
                                    } else {
                                        showAlertTips("语音测试成功", "请稍后，正在对换角色", true, new AlertTipsCallBack() {
                                            @Override
                                            public void dissmissCallBack() {
                                                //自己角色为Ｂ
                                                Intent intent = new Intent(GameSpeakTestActivity.this, GameSpeakTestBActivity.class);
                                                intent.putExtra("info", strJSONInfo);
                                                intent.putExtra("isExchange", true);
                                                intent.putExtra("selectmenu", strSelectMenu);
                                                startActivity(intent);
                                                finish();
                                            }

                                        });
                                    }

                                }
                            }
                        }
                    }
                }
            };
        }
        // Registers or removes the cached message observer with the instant-message service,
        // depending on register.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, register);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back key-down marks the exit as leaving the game. The default handling then closes
        // the page, and onDestroy reports it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //用户选择退出游戏
            pairingExitGame = true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
