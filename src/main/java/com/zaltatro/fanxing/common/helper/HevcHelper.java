/*
 * Decides whether HEVC playback is enabled by combining three inputs: a server blacklist answer
 * cached through SpUtils, the device check SVPlayerUtils.isHevcSupported, and
 * HardwareDecodeHelper's decode flag. checkHevcSupport first applies the cached answer. If the
 * last successful request is older than 24 hours, it queries the blacklist with the device model,
 * retrying once on a network error or failure. A parsed response updates the in-memory flag and
 * stores both the answer and the request time. Callers read the result through isHevcEnabled.
 */
package com.zaltatro.fanxing.common.helper;

import android.content.Context;
import android.os.Build;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.svplayer.api.SVPlayerUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to get HEVC support config.
 */
public class HevcHelper {

    private static boolean loaded = false;

    private static boolean hevcSupported = false;

    public static void checkHevcSupport() {
        if (!loaded) {
            // The stored value is the "enable" answer from the last response. A missing key gives
            // false, so HEVC stays off until a response has been stored.
            Object isSupport = SpUtils.get(AppGlobal.getApplication(), "KEY_IN_HEVC_BLACK_LIST", false);

            if (isSupport != null) {
                hevcSupported = ((boolean)isSupport) && SVPlayerUtils.isHevcSupported();
            }

            boolean isExpiration = false;
            Object lastTimeSave = SpUtils.get(AppGlobal.getApplication(), "KEY_LAST_TIME_HEVC_REQUESTED", 0L);
            // The default of 0 makes the first run count as expired, since the current time minus
            // 0 is far more than a day.
            if ( lastTimeSave != null && lastTimeSave instanceof Long) {
                long lastTime = (long)lastTimeSave;
                isExpiration =  (System.currentTimeMillis() - lastTime > 24 * 60 * 60 * 1000);
            }

            // Within 24 hours, the cached answer is final for this process. Otherwise loaded stays
            // false until a response parses, so another call in the meantime sends another
            // request.
            if (!isExpiration) {
                loaded = true;
            } else {
                final HevcBlacklistProtocol protocol = new HevcBlacklistProtocol(AppGlobal.getApplication());
                protocol.loadBlacklist(new BaseProtocol.ProtocolCallback() {
                    @Override
                    public void onNetworkError() {
                        requestBlacklistFallback(protocol);
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        requestBlacklistFallback(protocol);
                    }

                    @Override
                    public void onSuccess(String data) {
                        applyBlacklistResponse(data);
                    }
                });
            }
        }
    }

    /**
     * A single retry on the same protocol object. If this one fails too, the failure is ignored
     * and nothing is stored, so the next check after restart retries.
     */
    private static void requestBlacklistFallback(HevcBlacklistProtocol protocol) {
        protocol.loadBlacklist(new BaseProtocol.ProtocolCallback() {
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
            }

            @Override
            public void onSuccess(String data) {
                applyBlacklistResponse(data);
            }
        });
    }

    private static void applyBlacklistResponse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // A response without "enable" counts as allowed.
            boolean isSupport = object.optBoolean("enable", true);

            hevcSupported = isSupport && SVPlayerUtils.isHevcSupported();
            loaded = true;

            // The timestamp is written only after a successful parse, so a failed fetch does not
            // postpone the next request by a day.
            SpUtils.put(AppGlobal.getApplication(), "KEY_LAST_TIME_HEVC_REQUESTED", System.currentTimeMillis());
            SpUtils.put(AppGlobal.getApplication(), "KEY_IN_HEVC_BLACK_LIST", isSupport);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isHevcEnabled() {
        // All three must hold: the server allows HEVC, the device supports it, and hardware
        // decoding is on.
        return hevcSupported && HardwareDecodeHelper.isHardwareDecode();
    }

    static class HevcBlacklistProtocol extends BaseProtocol {
        public HevcBlacklistProtocol(Context context) {
            super(context);
            setNeedBaseUrl(false);
        }

        public void loadBlacklist(ProtocolCallback callback) {
            JSONObject args = new JSONObject();
            try {
                // If adding the model fails, the request is still sent, with empty arguments.
                args.put("model", Build.MODEL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.requestGet("http://config.example/mfx-shortvideo/conf/video/hevc-mode/blacklist", args, callback);
        }

        @Override
        protected FxConfigKey getConfigKey() {
            return ConfigKeys.hevcBlacklist;
        }
    }
}
