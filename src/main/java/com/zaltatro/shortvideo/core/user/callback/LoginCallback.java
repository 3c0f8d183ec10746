package com.zaltatro.shortvideo.core.user.callback;

import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;

/**
 * Result of a login: success with the logged-in user, failure with a code, a message and extra
 * data (JSON or an error type), or cancel. Callers and receivers use several names for each of
 * the three results; calling any name of a result reaches the receiver's override of any other
 * name of the same result, once. Each result (no network included) ends with onComplete().
 */
public abstract class LoginCallback {

    /** Failure code when there is no network. */
    public static final int ERROR_NO_NETWORK = 600001;

    private boolean dispatchingSuccess;
    private boolean dispatchingFailure;
    private boolean dispatchingCancel;
    private boolean dispatchingNoNetwork;

    // ------------------------------------------------------------ success

    public void onSuccess(UserLoginInfo info) {
        dispatchSuccess(info, 0);
    }

    public void onLoginSuccess(UserLoginInfo info) {
        dispatchSuccess(info, 1);
    }

    private void dispatchSuccess(UserLoginInfo info, int origin) {
        if (dispatchingSuccess) {
            return;
        }
        dispatchingSuccess = true;
        try {
            if (origin != 0) {
                onSuccess(info);
            }
            if (origin != 1) {
                onLoginSuccess(info);
            }
        } finally {
            dispatchingSuccess = false;
        }
        onComplete();
    }

    // ------------------------------------------------------------ failure

    public void onFailure(int code, String message, String extra) {
        dispatchFailure(code, message, extra, 0);
    }

    public void onFail(int code, String message, String extra) {
        dispatchFailure(code, message, extra, 1);
    }

    public void onLoginFailure(int code, String message, String extra) {
        dispatchFailure(code, message, extra, 2);
    }

    public void onLoginError(int code, String message, String extra) {
        dispatchFailure(code, message, extra, 3);
    }

    private void dispatchFailure(int code, String message, String extra, int origin) {
        if (dispatchingFailure) {
            return;
        }
        dispatchingFailure = true;
        try {
            if (origin != 0) {
                onFailure(code, message, extra);
            }
            if (origin != 1) {
                onFail(code, message, extra);
            }
            if (origin != 2) {
                onLoginFailure(code, message, extra);
            }
            if (origin != 3) {
                onLoginError(code, message, extra);
            }
        } finally {
            dispatchingFailure = false;
        }
        if (!dispatchingNoNetwork) {
            onComplete();
        }
    }

    /**
     * The login could not start because there is no network: reported as a failure with code
     * {@link #ERROR_NO_NETWORK}.
     */
    public void onNotLoggedIn() {
        if (dispatchingNoNetwork) {
            return;
        }
        dispatchingNoNetwork = true;
        try {
            onNetworkError();
        } finally {
            dispatchingNoNetwork = false;
        }
        onComplete();
    }

    /**
     * No network: unless overridden, reported as a failure with code {@link #ERROR_NO_NETWORK}.
     */
    public void onNetworkError() {
        onFailure(ERROR_NO_NETWORK, "当前没有网络,请检查网络设置", null);
    }

    // ------------------------------------------------------------ cancel

    public void onCancel() {
        dispatchCancel(0);
    }

    public void onLoginCancel() {
        dispatchCancel(1);
    }

    private void dispatchCancel(int origin) {
        if (dispatchingCancel) {
            return;
        }
        dispatchingCancel = true;
        try {
            if (origin != 0) {
                onCancel();
            }
            if (origin != 1) {
                onLoginCancel();
            }
        } finally {
            dispatchingCancel = false;
        }
        onComplete();
    }

    // ------------------------------------------------------------ end

    /** Called once after each result (success, failure, no network or cancel) was delivered. */
    public void onComplete() {
    }
}
