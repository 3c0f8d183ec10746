package com.zaltatro.svplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.shortvideo.common.util.SpUtils;

/**
 * The player's own shared preferences ("svplayer_sp"), read and written as SpUtils does; clear
 * empties only this file.
 */
public class SPUtils {

    private static final String FILE_NAME = "svplayer_sp";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SpUtils.put(prefs(context), key, value, false);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return SpUtils.get(prefs(context), key, defaultValue);
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
