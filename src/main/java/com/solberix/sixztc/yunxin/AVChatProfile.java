/*
 * Holds the process-wide state of one audio call, reached through getInstance, which builds a
 * single instance lazily through a holder class. call2 places an outgoing audio call and accept2
 * answers an incoming one; both enable RTC with server-side audio recording first. hangUp2 ends
 * the call, disables RTC and resets the flags. chatId, isAVChatting and isSelfCall are the shared
 * state these methods set, read and clear.
 */
package com.solberix.sixztc.yunxin;

import android.content.Context;
import android.widget.Toast;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;

public class AVChatProfile {

    private final String TAG = "AVChatProfile";

    /**
     * The holder class is initialised only on the first call, so the instance is created lazily,
     * and JVM class initialisation makes that creation happen once without explicit locking.
     */
    public static AVChatProfile getInstance() {
        return InstanceHolder.instance;
    }

    public AVChatProfile() {

    }

    // 记录当前音视频通话的id，用于接收到呼叫后，判断是否已经在当前通话中
    public long chatId;

    private boolean isAVChatting = false; // 是否在通话中

    private boolean isSelfCall = true;    //是否是主动发起

    public boolean isSelfCall() {
        return isSelfCall;
    }

    public void setSelfCall(boolean selfCall) {
        isSelfCall = selfCall;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public boolean isAVChatting() {
        return isAVChatting;
    }

    public void setAVChatting(boolean av) {
        isAVChatting = av;
    }

    // 呼叫
    public void call2(final Context context, String account) {
        // Call state is set only in onSuccess, so while a call is pending or after it fails,
        // isAVChatting stays false and hangUp2 does nothing. Both failure paths disable RTC again
        // and show a toast, with the numeric code appended on failure.
        AVChatNotifyOption notifyOption = new AVChatNotifyOption();
        notifyOption.extendMessage = "extra_data";
        notifyOption.forceKeepCalling = false;  //不强制房间为常开状态
        AVChatManager.getInstance().enableRtc();
        AVChatParameters params = new AVChatParameters();
        params.set(AVChatParameters.KEY_SERVER_AUDIO_RECORD, true);
        AVChatManager.getInstance().setParameters(params);  //录制音视频

        // 呼叫
        AVChatManager.getInstance().call2(account, AVChatType.AUDIO, notifyOption, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData avChatData) {
                setAVChatting(true);
                setSelfCall(true);
                setChatId(avChatData.getChatId());
                AVChatManager.getInstance().muteLocalAudio(false);  //打开Mic
            }

            @Override
            public void onFailed(int i) {
                AVChatManager.getInstance().disableRtc();
                Toast.makeText(context, "连接语音失败" + i, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable e) {
                AVChatManager.getInstance().disableRtc();
                Toast.makeText(context, "连接语音异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Unlike call2, the state is set before the SDK answers, so isAVChatting is true even if
     * accepting fails; hangUp2 can then still run and clear it. For example, accept2(ctx, 42)
     * leaves chatId 42 and isSelfCall false.
     */
    public void accept2(final Context context, long chatId){
        setAVChatting(true);
        setSelfCall(false);
        setChatId(chatId);

        AVChatManager.getInstance().enableRtc();
        AVChatParameters params = new AVChatParameters();
        params.set(AVChatParameters.KEY_SERVER_AUDIO_RECORD, true);
        AVChatManager.getInstance().setParameters(params);  //录制音视频
        AVChatManager.getInstance().accept2(getChatId(), new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                AVChatManager.getInstance().muteLocalAudio(true);  //关闭Mic
                AVChatManager.getInstance().setSpeaker(true);  //打开扬声器
            }

            @Override
            public void onFailed(int i) {
                Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable throwable) {
                Toast.makeText(context, "连接异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void launchActivity(AVChatData chatInfo, int type) {
    }

    public void muteLocalAudio(boolean bool){
        //本地音频静音开关
        AVChatManager.getInstance().muteLocalAudio(bool);
    }

    public void setSpeaker(boolean bool){
        //始终打开扬声器
        AVChatManager.getInstance().setSpeaker(true);
    }

    public void hangUp2(){
        // This guard makes hangUp2 a no-op when no call is marked active, so a second call in a
        // row does nothing.
        if(!isAVChatting()){
            return;
        }
        // 挂断
        AVChatManager.getInstance().hangUp2(getChatId(), new AVChatCallback<Void>() {

            @Override
            public void onSuccess(Void v) {
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
        // Local teardown runs right after the hang-up is requested, without waiting for its
        // callback, so the state resets even if the hang-up fails; chatId 0 then stands for no
        // current call.
        AVChatManager.getInstance().disableRtc();
        setAVChatting(false);
        setSelfCall(true);
        setChatId(0);
    }

    private static class InstanceHolder {
        public final static AVChatProfile instance = new AVChatProfile();
    }

}
