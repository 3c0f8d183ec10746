package com.zaltatro.fanxing.core.common.error;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.account.ErrorCodeChecker;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.shortvideo.common.base.AppGlobal;

/**
 * Shows the server's message for protocol errors that the app handles in one place rather than
 * in each screen. Called from the protocol's response thread; the messages are shown on the main
 * thread.
 */
public final class ErrorDispatcher {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ErrorDispatcher() {
    }

    /** An error the server wants shown as is (code 7). */
    public static void showError(String message) {
        toast(message);
    }

    /** A notice from the server (code 1100005: the login is no longer valid). */
    public static void showNotice(String message) {
        toast(message);
    }

    /** Codes handled here: not logged in. */
    public static boolean isHandledCode(int code) {
        return code == ErrorCodeChecker.CODE_NOT_LOGGED_IN;
    }

    /**
     * Not logged in on the server: the local login is dropped so that the app asks for a new one,
     * and the server's message is shown.
     */
    public static void handleCode(int code, String message) {
        if (code == ErrorCodeChecker.CODE_NOT_LOGGED_IN && UserSession.isLoggedIn()) {
            UserSession.clear();
        }
        toast(message);
    }

    /** Codes that keep their message for the caller and are shown here too: system bans. */
    public static boolean isSpecialCode(int code) {
        return ErrorCodeChecker.isSystemBan(code);
    }

    public static void handleSpecialCode(int code, String message) {
        toast(message);
    }

    private static void toast(final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        final Context context = AppGlobal.getApplication();
        if (context == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
