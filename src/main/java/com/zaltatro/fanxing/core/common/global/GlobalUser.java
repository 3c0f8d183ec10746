package com.zaltatro.fanxing.core.common.global;

import com.zaltatro.fanxing.core.common.session.UserSession;

/** The logged-in user, by kugou id (see UserSession). */
public final class GlobalUser {

    private GlobalUser() {
    }

    public static boolean isLoggedIn() {
        return UserSession.isLoggedIn();
    }

    /** The kugou id of the logged-in user (0 when logged out). */
    public static long getUserId() {
        return UserSession.getKugouId();
    }

    public static long getKugouId() {
        return UserSession.getKugouId();
    }
}
