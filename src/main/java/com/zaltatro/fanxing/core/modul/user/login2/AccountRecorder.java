package com.zaltatro.fanxing.core.modul.user.login2;

/**
 * Remembers an account that logged in without a password here (e.g. after the new-device check),
 * so the login screen offers it next time (see RecentUserStore; a password saved before is kept).
 */
public final class AccountRecorder {

    private AccountRecorder() {
    }

    public static void saveAccount(String account, String displayName) {
        RecentUserStore.saveRecentUser(account, null);
    }
}
