/*
 * Singleton FallbackConfig that fetches the encode-mode JSON through EncodeModeRequest, keeps it
 * in memory and in shared preferences, and answers typed lookups from it. fetchEncodeMode starts
 * the request, and guards block a second request while one is in flight or after one has
 * succeeded. On success the body replaces config and is stored. On a server failure the last
 * stored body is reloaded. On a network error nothing changes, so lookups keep deferring to the
 * superclass. isHardwareEncode combines the looked-up encodeMode with a local flag.
 */
package com.zaltatro.common.update;

import android.content.Context;

import com.zaltatro.common.net.EncodeModeRequest;
import com.zaltatro.fanxing.core.common.base.config.FallbackConfig;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.SpUtils;

import org.json.JSONObject;

public class EncodeModeHelper extends FallbackConfig {

    public static String TAG = "SvEncodeModeHelper";

    private EncodeModeHelper() {
    }

    public static EncodeModeHelper getInstance() {
        return EncodeModeHelper.Holder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * ensures that only one is built.
     */
    private static class Holder {
        private static final EncodeModeHelper INSTANCE = new EncodeModeHelper();
    }

    /**
     * Set only after a reply has parsed, so a failed fetch can be retried by calling
     * fetchEncodeMode again.
     */
    private boolean fetched = false;
    private boolean fetching = false;
    /**
     * Null until a reply or a stored copy parses; while it is null, every getter defers to
     * FallbackConfig.
     */
    private JSONObject config = null;
    public boolean hardwareEncoder = true;

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return config != null ? config.optBoolean(key, defaultValue) : super.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return config != null ? config.optInt(key, defaultValue) : super.getInt(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return config != null ? config.optString(key, defaultValue) : super.getString(key, defaultValue);
    }

    /**
     * 获取编码信息
     */
    public void fetchEncodeMode(Context context) {
        // A call made while a request is still pending is dropped, not queued.
        if (fetching) {
            return;
        }
        if (fetched) {
            return;
        }
        fetching = true;
        // The request is built with caching enabled and async response off, but requestEncodeMode
        // itself is asked not to read from cache.
        EncodeModeRequest prot = new EncodeModeRequest(context, true, false);
        requestConfig(prot);
    }

    private void requestConfig(EncodeModeRequest prot) {
        prot.requestEncodeMode(false, new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String json) {
                fetching = false;
                try {
                    // If parsing throws, config keeps its old value, nothing is stored and fetched
                    // stays false.
                    config = new JSONObject(json);
                    SpUtils.put(AppGlobal.getApplication(), "SvRecordEncodeMode", json);
                    fetched = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError() {
                fetching = false;
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                fetching = false;
                try {
                    // Falls back to the last body stored on success; if nothing was stored, the
                    // default cannot parse, the error is caught below and config stays as it was.
                    Object local = SpUtils.get(AppGlobal.getApplication(), "SvRecordEncodeMode", "");
                    if (local instanceof String) {
                        config = new JSONObject((String) local);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isHardwareEncode() {
        // Both conditions must hold. For example, encodeMode 2 with the flag true gives true, but
        // a missing key gives 1 and so false, and the flag false always gives false.
        return hardwareEncoder && getInt("encodeMode", 1) == 2;
    }

    public void setHardwareEncoder(boolean supportHardwareEncoder) {
        // Lets a caller rule out hardware encoding no matter what the server config says.
        this.hardwareEncoder = supportHardwareEncoder;

    }
}
