/*
 * Tracks whether a wired or Bluetooth headset is connected. After registerReceiver, broadcasts
 * update static state that headsetPlugged reads. Before any broadcast arrives, or after
 * unregisterReceivers resets that state, headsetPlugged asks AudioManager and the Bluetooth
 * adapter directly. The state is static, so all instances and the static query share it, and the
 * latest broadcast from either source wins.
 */
package com.zaltatro.shortvideo.media.record.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.TextUtils;

import com.zaltatro.shortvideo.media.SVRecordEntry;

public class HeadsetStateManager {
    private static final int INVALID_STATE = -1;
    private Context mCtx;
    private static final String STATE_HEADSET = "state_headset";
    /**
     * -1 means no broadcast has been seen; any other value is the last raw state extra, and its
     * meaning depends on which broadcast set it.
     */
    private static int sHeadsetState = INVALID_STATE;
    private static boolean sHeadsetPlugged;
    private boolean mRegisteredReceiver;

    public HeadsetStateManager(Context context) {
        mCtx = context;
    }

    public void registerReceiver() {
        // This flag lets unregisterReceivers skip the unregister call when nothing was registered,
        // which would otherwise throw IllegalArgumentException.
        mRegisteredReceiver = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        intentFilter
                .addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        mCtx.registerReceiver(mHeadsetReceiver, intentFilter);
    }

    public void unregisterReceivers() {
        if (mRegisteredReceiver) {
            mRegisteredReceiver = false;
            mCtx.unregisterReceiver(mHeadsetReceiver);
            sHeadsetPlugged = false;
            sHeadsetState = INVALID_STATE;
        }
    }

    private BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (TextUtils.equals(action, AudioManager.ACTION_HEADSET_PLUG)) {
                // 0 for unplugged, 1 for plugged.
                sHeadsetState = intent.getIntExtra("state", 0);
                sHeadsetPlugged = sHeadsetState == 1;
            } else if (TextUtils
                    .equals(action,
                            "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {

                int preState = sHeadsetState;
                // For this action the value 2 means connected (BluetoothProfile.STATE_CONNECTED);
                // a missing extra defaults to 0, which reads as disconnected.
                sHeadsetState = intent.getIntExtra(
                        "android.bluetooth.profile.extra.STATE", 0);
                sHeadsetPlugged = sHeadsetState == 2;

                if ((preState == 2) != sHeadsetPlugged) {
                }
            }
            return;
        }
    };

    public static boolean headsetPlugged() {

        boolean result;
        // A wired event with state 1 caches true, and so does a Bluetooth event with state 2; any
        // other value caches false.
        if (sHeadsetState != INVALID_STATE) {
            result = sHeadsetPlugged;
        } else {
            // The fallback needs SVRecordEntry.sAppContext to be set. It checks for a wired
            // headset first, then whether the Bluetooth headset profile is connected.
            Context context = SVRecordEntry.sAppContext;
            AudioManager audioManager = (AudioManager) context.getSystemService(
                    Context.AUDIO_SERVICE);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            result = audioManager != null
                    && (audioManager.isWiredHeadsetOn()
                    || (bluetoothAdapter != null
                    && BluetoothHeadset.STATE_CONNECTED == bluetoothAdapter
                    .getProfileConnectionState(BluetoothProfile.HEADSET)));
        }
        return result;
    }
}
