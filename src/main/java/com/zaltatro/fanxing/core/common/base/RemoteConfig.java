package com.zaltatro.fanxing.core.common.base;

import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;

/** Values of the server's key-value config (DKConfigHelper), with defaults. */
public final class RemoteConfig {

    public static final RemoteConfig instance = new RemoteConfig();

    private RemoteConfig() {
    }

    public long getLong(String name, long defValue) {
        return DKConfigHelper.getLong(name, defValue);
    }

    public int getInt(String name, int defValue) {
        return DKConfigHelper.getInt(name, defValue);
    }

    public String getString(String name, String defValue) {
        return DKConfigHelper.getString(name, defValue);
    }

    public boolean getBoolean(String name, boolean defValue) {
        return DKConfigHelper.getBoolean(name, defValue);
    }
}
