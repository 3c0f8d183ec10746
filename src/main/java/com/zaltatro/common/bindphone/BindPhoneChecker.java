package com.zaltatro.common.bindphone;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.account.BindPhoneProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import org.json.JSONObject;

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
        if (UserSession.isLoggedIn() && UserSession.getBindStatus() < 0) {
            // Not known yet for this login: the user center tells, then the check answers.
            new BindPhoneProtocol(AppGlobal.getApplication()).requestBindStatus(UserSession.getKugouId(), UserSession.getToken(),
                    new BindPhoneProtocol.BindPhoneCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            UserSession.setBindStatus(data.optInt("bindmobile") == 1 ? 1 : 0);
                            check(callback);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            mainHandler.post(() -> callback.onResult(RESULT_OK));
                        }
                    });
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
