/*
 * Turns telephony call-state changes into two callbacks, idle and active, for a callback held only
 * weakly. startListening registers it with the TelephonyManager and stopListening removes it;
 * between the two, each state change reaches onCallStateChanged.
 */
package com.zaltatro.shortvideoapp.common;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;

public class CallStateListener extends PhoneStateListener {
    /**
     * Weak so this listener does not keep the callback alive; once it is collected, events are
     * dropped.
     */
    private WeakReference<CallStateCallback> callbackRef;
    private TelephonyManager telephonyManager;

    public interface CallStateCallback {
        void onCallIdle();
        void onCallActive();
    }

    public CallStateListener(Context context, CallStateCallback stateCallback) {
        callbackRef = new WeakReference<>(stateCallback);

        // If the service is unavailable this is null, and both start and stop do nothing.
        telephonyManager = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
    }

    public void startListening() {
        if (telephonyManager != null) {
            telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void stopListening() {
        if (telephonyManager != null) {
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * 在电话的时候暂停播放，电话结束的时候继续播放
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        CallStateCallback callback = callbackRef.get();
        if (callback != null) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    callback.onCallIdle();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                // Ringing and off-hook both count as an active call.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callback.onCallActive();
                    break;
                default:
                    break;
            }
        }
    }
}
