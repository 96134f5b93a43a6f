/*
 * Keeps one process-wide phone call state, moved between four values by the three TelephonyManager
 * state strings.
 */
package com.solberix.sixztc.receiver;

import android.telephony.TelephonyManager;

/**
 * 记录系统电话状态，由SixZTCApplication中的PHONE_STATE广播更新
 */
public class PhoneCallStateObserver {

    public enum PhoneCallStateEnum {
        IDLE,           // 空闲
        INCOMING_CALL,  // 来电响铃
        DIALING_OUT,    // 去电通话中
        DIALING_IN      // 来电接通
    }

    private static final PhoneCallStateObserver instance = new PhoneCallStateObserver();
    private PhoneCallStateEnum stateEnum = PhoneCallStateEnum.IDLE;

    public static PhoneCallStateObserver getInstance() {
        return instance;
    }

    public PhoneCallStateEnum getPhoneCallState() {
        return stateEnum;
    }

    /**
     * @param state TelephonyManager.EXTRA_STATE_IDLE / EXTRA_STATE_RINGING / EXTRA_STATE_OFFHOOK
     */
    public void onCallStateChanged(String state) {
        // A null or unknown state matches no branch and leaves the current state unchanged.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            stateEnum = PhoneCallStateEnum.INCOMING_CALL;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // Off-hook right after ringing means the incoming call was answered. Off-hook from any
            // other state counts as an outgoing call; for example, IDLE followed by OFFHOOK gives
            // DIALING_OUT.
            stateEnum = stateEnum == PhoneCallStateEnum.INCOMING_CALL
                    ? PhoneCallStateEnum.DIALING_IN : PhoneCallStateEnum.DIALING_OUT;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            stateEnum = PhoneCallStateEnum.IDLE;
        }
    }
}
