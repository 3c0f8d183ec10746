package com.zaltatro.fanxing.core.stats;

import android.content.Context;

/**
 * Told when a user logs in or out and when the app starts (e.g. push: subscribe the user's
 * topics). The dispatcher's names (onUidEnter, onUidExit, init) lead to onLogin, onLogout and
 * syncTopics.
 */
public interface StatsDelegate {

    void onLogin(Context context, long kugouId);

    void onLogout(Context context, long kugouId);

    void syncTopics(Context context);

    default void onUidEnter(Context context, long kugouId) {
        onLogin(context, kugouId);
    }

    default void onUidExit(Context context, long kugouId) {
        onLogout(context, kugouId);
    }

    default void init(Context context) {
        syncTopics(context);
    }
}
