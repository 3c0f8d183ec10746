// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): not the real SDK; only the members this app calls.
// Push registers nothing here: no registration id, no topics, no aliases, and no callbacks come.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class MiPushClient {
    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        // Nothing is registered.
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<String>();
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<String>();
    }

    public static void subscribe(Context context, String topic, String category) {
    }

    public static void unsubscribe(Context context, String topic, String category) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    public static void unsetAlias(Context context, String alias, String category) {
    }

    public static void clearNotification(Context context, int notifyId) {
    }
}
