package com.zaltatro.shortvideo.media.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.TextUtils;

import com.zaltatro.shortvideo.media.SVMediaEntry;

/**
 * Tracks whether a wired or Bluetooth headset is connected. It listens for plug and Bluetooth
 * connection broadcasts and keeps the result in static fields, so headsetPlugged works without an
 * instance. Until the first broadcast arrives, sHeadsetState stays INVALID_STATE and
 * headsetPlugged asks AudioManager and the Bluetooth adapter directly. unregisterReceivers clears
 * every flag and resets that state, which sends queries back to the direct check.
 */
public class HeadsetStateManager {

    private static final String STATE_HEADSET = "state_headset";
    private static final int INVALID_STATE = -1;
    private boolean mRegisteredReceiver;
    private Context mCtx;
    /**
     * Holds the raw state from whichever broadcast came last: 0 or 1 for wired, or a
     * BluetoothProfile state constant for Bluetooth.
     */
    private static int sHeadsetState = INVALID_STATE;
    private static boolean sHeadsetPlugged;
    private static boolean sWiredPlugged;
    private static boolean sBluetoothPlugged;

    public HeadsetStateManager(Context context) {
        mCtx = context;
    }

    public void registerReceiver() {
        // The flag lets unregisterReceivers skip the call when nothing was registered, because
        // Android throws when unregistering an unknown receiver.
        mRegisteredReceiver = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        mCtx.registerReceiver(mHeadsetReceiver, filter);
    }

    public void unregisterReceivers() {
        if (mRegisteredReceiver) {
            mRegisteredReceiver = false;
            mCtx.unregisterReceiver(mHeadsetReceiver);
            // The flags are cleared together with the INVALID_STATE reset, so no stale cached
            // value is reported after unregistering.
            sHeadsetPlugged = false;
            sWiredPlugged = false;
            sBluetoothPlugged = false;
            sHeadsetState = INVALID_STATE;
        }
    }

    private BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_HEADSET_PLUG)) {
                // For the wired plug broadcast, state 1 means plugged and 0 unplugged. A missing
                // extra defaults to 0 and counts as unplugged.
                sHeadsetState = intent.getIntExtra("state", 0);
                sWiredPlugged = sHeadsetState == 1;
                sHeadsetPlugged = sWiredPlugged || sBluetoothPlugged;
            } else if (TextUtils.equals(action, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                // Wired and Bluetooth broadcasts keep separate flags, and sHeadsetPlugged is true
                // while either one is connected.
                boolean preHeadsetPlugged = (sHeadsetState == BluetoothProfile.STATE_CONNECTED);

                // A missing extra defaults to STATE_DISCONNECTED, so the Bluetooth flag is
                // cleared.
                sHeadsetState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                sBluetoothPlugged = sHeadsetState == BluetoothProfile.STATE_CONNECTED;
                sHeadsetPlugged = sWiredPlugged || sBluetoothPlugged;

                if (preHeadsetPlugged != sHeadsetPlugged) {
                }
            }
        }
    };

    /**
     * Once any broadcast has been received, this returns the combined cached flag instead of
     * querying the system.
     */
    public static boolean headsetPlugged() {
        boolean plugged = false;
        if (sHeadsetState != INVALID_STATE) {
            plugged = sHeadsetPlugged;
        } else {
            AudioManager mAudioManager = (AudioManager) SVMediaEntry.sAppContext.getSystemService(Context.AUDIO_SERVICE);
            // The direct check uses the application context stored in SVMediaEntry.
            BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
            // the adapter is null on devices without Bluetooth
            plugged = mAudioManager != null && (mAudioManager.isWiredHeadsetOn() || (mAdapter != null &&
                    BluetoothProfile.STATE_CONNECTED == mAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)));
        }
        return plugged;
    }
}
