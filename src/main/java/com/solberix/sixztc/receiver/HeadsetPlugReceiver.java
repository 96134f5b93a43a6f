/*
 * Turns Bluetooth headset connection changes and wired headset plug broadcasts into a single
 * boolean callback on the listener given at construction. The boolean is inverted relative to its
 * name: a connected headset reports false and a disconnected one reports true. For Bluetooth, the
 * state comes from the default adapter's current profile state, not from the intent's extras.
 */
package com.solberix.sixztc.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * 监听耳机状态的广播接收器
 */

public class HeadsetPlugReceiver extends BroadcastReceiver {

    /**
     * Set only by the constructor; every handled broadcast calls it, so it must be non-null.
     */
    private HeadsetPlugListener mHeadsetPlugListener;
    private static final String TAG = "HeadsetPlugReceiver";

    public HeadsetPlugReceiver(HeadsetPlugListener listener) {
        this.mHeadsetPlugListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();



        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {

            //蓝牙广播
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();


            // 蓝牙头戴式耳机，支持语音输入输出
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // API Level >= 14 的时候可以判断蓝牙是否连接
                // Reads the adapter's overall HEADSET profile state at delivery time, so the
                // callback reflects whether any headset is connected, not which device changed.
                int headsetState = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                Log.e(TAG, "state:" + headsetState);
                // Only STATE_CONNECTED reports false; any other state (disconnected, connecting,
                // disconnecting) reports true.
                if (BluetoothProfile.STATE_CONNECTED == headsetState) {
                    mHeadsetPlugListener.onHeadsetPlug(false);
                    Log.e(TAG, "蓝牙连接状态：BluetoothProfile.STATE_CONNECTED ");
                } else {
                    mHeadsetPlugListener.onHeadsetPlug(true);
                    Log.e(TAG, "蓝牙连接状态：BluetoothProfile.STATE_CONNECTED not ");
                }
            }

        }
        else if(Intent.ACTION_HEADSET_PLUG.equals(action)){
            // A missing "state" extra, or a value other than 0 or 1, produces no callback; for
            // example, state 1 leads to onHeadsetPlug(false).
            if (intent.hasExtra("state")){
                if (intent.getIntExtra("state", 0)==0){
                    Log.e(TAG, "有线耳机状态：ACTION_HEADSET_PLUG do not conn");
                    mHeadsetPlugListener.onHeadsetPlug(true);
                }else if(intent.getIntExtra("state", 0)==1){
                    Log.e(TAG, "有线耳机状态：ACTION_HEADSET_PLUG  conn");
                    mHeadsetPlugListener.onHeadsetPlug(false);
                }
            }
        }

    }

    /**
     * Receives false when a headset is connected and true otherwise, following the mapping in
     * onReceive.
     */
    public interface HeadsetPlugListener {
        public void onHeadsetPlug(boolean isPlug);
    }

}
