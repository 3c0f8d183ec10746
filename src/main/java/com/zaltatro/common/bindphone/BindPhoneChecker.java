package com.zaltatro.common.bindphone;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.core.common.session.UserSession;

/**
 * Tells whether the signed-in account still has to bind a phone number. The answer (0: a phone
 * must be bound, 1: nothing to do) is delivered on the main thread.
 */
public class BindPhoneChecker {

    public static final int RESULT_NEED_BIND = 0;
    public static final int RESULT_OK = 1;

    public interface Callback {
        void onResult(int result);
    }

    private static final BindPhoneChecker INSTANCE = new BindPhoneChecker();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BindPhoneChecker getInstance() {
        return INSTANCE;
    }

    public void check(final Callback callback) {
        if (callback == null) {
            return;
        }
        final int result = UserSession.isLoggedIn() && !UserSession.isBound() ? RESULT_NEED_BIND : RESULT_OK;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
