/*
 * Relays screen-on, screen-off and user-present broadcasts to a weakly held callback. register and
 * unregister add and remove it as a receiver, and the registered flag turns repeated calls into
 * no-ops, so unregisterReceiver is only called after a matching register. Once the callback is
 * collected, broadcasts are still received but not passed on.
 */
package com.zaltatro.shortvideoapp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.fanxing.core.common.logger.Logger;

import java.lang.ref.WeakReference;

public class WeakScreenLockStateListener extends BroadcastReceiver {
    private WeakReference<ScreenLockCallback> callbackRef;
    /**
     * True between register and unregister, so the receiver is registered at most once at a time.
     */
    private boolean registered = false;

    public WeakScreenLockStateListener(Context context, ScreenLockCallback screenLockCallback) {
        callbackRef = new WeakReference<>(screenLockCallback);
    }

    public void register(Context context) {
        // A null context or an existing registration returns early.
        if (context == null || registered) return;

        registered = true;

        Logger.log("WeakScreenLockStateListener register" + context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        if (context == null || !registered) return;

        // The flag is always true at this point, so this sets it to false.
        registered = !registered;

        Logger.log("WeakScreenLockStateListener unRegister" + context);

        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once per broadcast; if the callback is gone, the action is still logged but no
        // callback method runs.
        ScreenLockCallback mCallback = callbackRef.get();
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            Logger.logWithTag("WeakScreenLockStateListener", "onReceive: ACTION_SCREEN_ON");
            if (mCallback != null) {
                mCallback.onScreenOn();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Logger.logWithTag("WeakScreenLockStateListener", "onReceive: ACTION_SCREEN_OFF");
            if (mCallback != null) {
                mCallback.onScreenOff();
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            Logger.logWithTag("WeakScreenLockStateListener", "onReceive: ACTION_USER_PRESENT");
            if (mCallback != null) {
                mCallback.onUserPresent();
            }
        }
    }

    public interface ScreenLockCallback {
        void onScreenOff();
        void onScreenOn();
        void onUserPresent();
    }
}
