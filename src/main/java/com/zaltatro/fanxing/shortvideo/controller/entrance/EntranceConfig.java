package com.zaltatro.fanxing.shortvideo.controller.entrance;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.controller.entrance.request.RecordEntryProtocol;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;

import org.json.JSONObject;

/**
 * The record entrance configuration from the record-entry protocol, a JSON object such as
 * {"limit":1,"forbid":0,"bindMobile":0,"alter":"...","cutVideoDuration":15,
 * "selectVideoDuration":600,"durationType":0,...}. limit 1 lets an open entrance record, forbid 1
 * forbids recording (the "alter" text says why), bindMobile 1 asks for a bound phone before
 * publishing; the other keys are read by name with a default.
 */
public class EntranceConfig {

    private volatile JSONObject config;
    private volatile boolean ready;
    private boolean requesting;

    /**
     * A configuration has been received (the entrance guide can be shown from it).
     */
    public boolean hasConfig() {
        return config != null;
    }

    /**
     * A request has ended, with or without a configuration.
     */
    public boolean isReady() {
        return ready;
    }

    public boolean isLimited() {
        return getInt("limit", 0) == 1;
    }

    public boolean isForbidden() {
        return getInt("forbid", 0) == 1;
    }

    public boolean isBindMobileRequired() {
        return getInt("bindMobile", 0) == 1;
    }

    public int getInt(String key, int defValue) {
        JSONObject c = config;
        return c != null ? c.optInt(key, defValue) : defValue;
    }

    public String getString(String key, String defValue) {
        JSONObject c = config;
        return c != null ? c.optString(key, defValue) : defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        JSONObject c = config;
        if (c == null || !c.has(key)) {
            return defValue;
        }
        Object value = c.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return c.optBoolean(key, defValue);
    }

    /**
     * Asks the server for the configuration; the callback (may be null) runs when the request
     * ends, whatever its outcome.
     */
    public void request(Context context, final PublishManager.Callback callback) {
        synchronized (this) {
            requesting = true;
        }
        new RecordEntryProtocol(context).fetchRecordEntry(new BaseProtocol.JsonObjectHandler() {
            @Override
            public void onJsonObject(JSONObject jsonObject) {
                if (jsonObject != null) {
                    config = jsonObject;
                }
                done(callback);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                done(callback);
            }

            @Override
            public void onNetworkError() {
                done(callback);
            }
        });
    }

    private void done(PublishManager.Callback callback) {
        synchronized (this) {
            requesting = false;
            ready = true;
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    public synchronized boolean isRequesting() {
        return requesting;
    }

    public void clear() {
        config = null;
        ready = false;
    }
}
