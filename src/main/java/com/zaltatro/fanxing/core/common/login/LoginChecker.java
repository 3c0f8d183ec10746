package com.zaltatro.fanxing.core.common.login;

import android.os.SystemClock;

/**
 * 点击节流：防止按钮被快速重复点击。
 * <p>
 * Every method here is the same check under the name its caller uses: it passes (true) unless an
 * accepted click came less than {@link #INTERVAL_MS} before, and a pass starts a new interval.
 * Calls made while the same click is being handled (within {@link #SAME_CLICK_MS} of the accepted
 * one) pass too, so a handler that asks twice is not refused by itself. It does not look at the
 * login: callers that need a logged-in user ask UserSession themselves.
 */
public class LoginChecker {

    public static final long INTERVAL_MS = 500;
    public static final long SAME_CLICK_MS = 20;

    private static long lastAccepted = -1;

    protected LoginChecker() {
    }

    public static synchronized boolean check() {
        long now = SystemClock.uptimeMillis();
        if (lastAccepted < 0 || now - lastAccepted >= INTERVAL_MS) {
            lastAccepted = now;
            return true;
        }
        return now - lastAccepted <= SAME_CLICK_MS;
    }

    /** Forgets the last click, so the next one passes. */
    public static synchronized void reset() {
        lastAccepted = -1;
    }

    public static boolean checkLogin() {
        return check();
    }

    public static boolean isLogin() {
        return check();
    }

    public static boolean isLoggedIn() {
        return check();
    }

    public static boolean isLoginValid() {
        return check();
    }

    public static boolean canClick() {
        return check();
    }

    public static boolean canClickButton() {
        return check();
    }

    public static boolean isClickAllowed() {
        return check();
    }

    public static boolean isClickEnabled() {
        return check();
    }

    public static boolean isActionAllowed() {
        return check();
    }

    public static boolean isEnabled() {
        return check();
    }

    public static boolean canOperate() {
        return check();
    }

    public static boolean isAvatarClickEnabled() {
        return check();
    }
}
