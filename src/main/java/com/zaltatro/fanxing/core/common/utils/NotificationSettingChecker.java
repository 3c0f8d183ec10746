package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/** Whether the user lets the app show notifications. */
public final class NotificationSettingChecker {

    private final Context context;

    private NotificationSettingChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationSettingChecker getInstance(Context context) {
        return new NotificationSettingChecker(context);
    }

    public boolean isNotificationEnabled() {
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (RuntimeException e) {
            return true;
        }
    }
}
