package com.zaltatro.common.login;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.modul.mainframe.event.MainFrameEvent;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.UserData;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Handles logout and automatic login with the saved Kugou credentials.
 * Callbacks registered while a login is running are notified when it ends.
 */
public class UserLoginManager {

    /**
     * Set only in login() once saved user data is found, and cleared first thing in each of the
     * three outcomes. While true, further login() calls only queue their callbacks.
     */
    public static boolean loggingIn = false;
    /**
     * Holds callbacks weakly, so this static list does not keep a finished caller alive. Collected
     * entries are skipped when results are delivered.
     */
    private static ArrayList<WeakReference<LoginCallback>> pendingCallbacks = new ArrayList<>();
    /**
     * Keeps the callbacks of the running login reachable until its result is delivered.
     */
    private static ArrayList<LoginCallback> heldCallbacks = new ArrayList<>();

    /**
     * Logout user and clear all login data
     * Sends MainFrameEvent(-1) to notify all modules
     */
    public static void logout(Context context) {
        // Send logout event through EventBus
        EventBus.getDefault().post(new MainFrameEvent(-1));

        // Call the existing logout method
        UserHelper.logout(context);
    }

    /**
     * Auto login with saved credentials
     * Uses saved Kugou token to login automatically if user was previously logged in
     *
     * @param context Current context
     * @param callback Callback for login result (onSuccess, onFailure or onCancel)
     * @return true if auto-login was triggered, false if a login is already running,
     *         the user is already logged in or there are no saved credentials
     */
    public static boolean login(Context context, final LoginCallback callback) {
        // If already logging in, add callback to pending list
        if (loggingIn) {
            // The caller still gets false but is told the outcome of the login already running. A
            // null callback is simply not queued.
            if (callback != null) {
                WeakReference<LoginCallback> weakRef = new WeakReference<>(callback);
                pendingCallbacks.add(weakRef);
                heldCallbacks.add(callback);
            }
            return false;
        }

        // Already logged in
        if (isLoggedIn()) {
            // No callback is stored or invoked on this path, or on the no-saved-data path below.
            return false;
        }

        // Get saved user data
        UserData data = UserHelper.getUserData(context);
        if (data == null) {
            return false;
        }

        // Start login process
        loggingIn = true;

        // Add callback to pending list
        if (callback != null) {
            // Queued only after loggingIn is set, so calls made from now on are queued in this
            // same list.
            WeakReference<LoginCallback> weakRef = new WeakReference<>(callback);
            pendingCallbacks.add(weakRef);
            heldCallbacks.add(callback);
        }

        // Create internal callback to notify all pending callbacks
        LoginCallback loginCallBack = new LoginCallback() {
            @Override
            public void onSuccess(UserLoginInfo state) {
                // Cleared before notifying, so a callback that calls login() again starts a new
                // attempt instead of being queued into the round being delivered.
                loggingIn = false;
                heldCallbacks.clear();

                // Notify all pending callbacks
                if (!pendingCallbacks.isEmpty()) {
                    // Snapshot then clear: callbacks queued during delivery belong to the next
                    // login, and the loop does not walk a list that is being changed.
                    ArrayList<WeakReference<LoginCallback>> callBacks = new ArrayList<>(pendingCallbacks);
                    pendingCallbacks.clear();
                    for (WeakReference<LoginCallback> weakReference : callBacks) {
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().onSuccess(state);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg, String host) {
                // Same rules as onSuccess: clear the flag first, then deliver to a snapshot.
                loggingIn = false;
                heldCallbacks.clear();

                // Notify all pending callbacks
                if (!pendingCallbacks.isEmpty()) {
                    ArrayList<WeakReference<LoginCallback>> callBacks = new ArrayList<>(pendingCallbacks);
                    pendingCallbacks.clear();
                    for (WeakReference<LoginCallback> weakReference : callBacks) {
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().onFailure(code, msg, host);
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                // Same rules as onSuccess: clear the flag first, then deliver to a snapshot.
                loggingIn = false;
                heldCallbacks.clear();

                // Notify all pending callbacks
                if (!pendingCallbacks.isEmpty()) {
                    ArrayList<WeakReference<LoginCallback>> callBacks = new ArrayList<>(pendingCallbacks);
                    pendingCallbacks.clear();
                    for (WeakReference<LoginCallback> weakReference : callBacks) {
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().onCancel();
                        }
                    }
                }
            }
        };

        // Use saved Kugou token to auto login
        UserHelper.loginWithKugouToken(context, data.getKugouUserId(), data.getKugouToken(), loginCallBack);

        // The result arrives later through the queued callbacks.
        return true;
    }

    /**
     * Check if auto-login is in progress
     * @return true if currently attempting to auto-login
     */
    public static boolean isLoggingIn() {
        // Covers only logins started through login() in this class.
        return loggingIn;
    }

    /**
     * Check if user is logged in
     * @return true if user is logged in
     */
    public static boolean isLoggedIn() {
        return UserSession.isLoggedIn();
    }
}
