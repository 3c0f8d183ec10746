package com.zaltatro.shortvideo.common.base;

import com.zaltatro.shortvideo.common.util.SpUtils;

/**
 * Developer settings kept in the app's preferences; read only in a debug build.
 */
public final class AppConfig {

    private AppConfig() {
    }

    public static boolean isDebug() {
        return AppGlobal.isDebugMode();
    }

    public static boolean getBoolean(String key) {
        Object value = AppGlobal.getApplication() == null ? null
                : SpUtils.get(AppGlobal.getApplication(), key, Boolean.FALSE);
        return value instanceof Boolean && (Boolean) value;
    }

    public static String getString(String key, String defaultValue) {
        if (AppGlobal.getApplication() == null) {
            return defaultValue;
        }
        Object value = SpUtils.get(AppGlobal.getApplication(), key, defaultValue == null ? "" : defaultValue);
        return value instanceof String && !((String) value).isEmpty() ? (String) value : defaultValue;
    }

    public static void putBoolean(String key, boolean value) {
        if (AppGlobal.getApplication() != null) {
            SpUtils.put(AppGlobal.getApplication(), key, value);
        }
    }

    public static void putString(String key, String value) {
        if (AppGlobal.getApplication() != null) {
            SpUtils.put(AppGlobal.getApplication(), key, value);
        }
    }
}
