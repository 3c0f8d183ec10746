package com.zaltatro.fanxing.core.common.base.config;

/** Values of the server's short-video config (DKConfigHelper), with defaults. */
public final class ConfigManager {

    private ConfigManager() {
    }

    public static int getInt(String name, int defValue) {
        return DKConfigHelper.getInt(name, defValue);
    }

    public static long getLong(String name, long defValue) {
        return DKConfigHelper.getLong(name, defValue);
    }

    public static String getString(String name, String defValue) {
        return DKConfigHelper.getString(name, defValue);
    }

    public static boolean getBoolean(String name, boolean defValue) {
        return DKConfigHelper.getBoolean(name, defValue);
    }
}
