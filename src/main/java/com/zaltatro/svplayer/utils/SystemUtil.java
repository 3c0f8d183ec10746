package com.zaltatro.svplayer.utils;

import android.os.Build;

/**
 * The device's system version and model.
 */
public class SystemUtil {

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
