/*
 * Keeps a process-wide flag for whether beat recording is enabled, combining a value cached in
 * shared preferences with a server device check. checkSupport answers at once when a result is
 * loaded and reports pending while a request runs. Otherwise it starts a request whose outcome is
 * stored in static fields and persisted as 1 or 0. Network or server failures leave loaded
 * unchanged, so without a cached value the next call retries.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.model;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.request.DeviceCheckRequest;

import org.json.JSONObject;

public class BeatRecordManager {
    /**
     * Set by a cached value or a successful response; once true, checkSupport answers without
     * requesting again.
     */
    private static boolean loaded = false;
    /**
     * Prevents concurrent requests; callers arriving meanwhile get onPending.
     */
    private static boolean requesting = false;
    private static boolean beatRecordEnabled = false;

    private BeatRecordManager() {
    }

    /**
     * Lazy holder idiom: the single instance is created when the holder class is first loaded by
     * this call.
     */
    public static BeatRecordManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The device is fast enough for beat videos (the same check the editor's music panel uses).
     */
    public static boolean isDeviceSupported() {
        return com.zaltatro.common.shortvideo.SvHelperProvider.getHelpers().deviceChecker.isHighPerformance();
    }

    public static boolean isBeatRecordEnabled() {
        return beatRecordEnabled;
    }

    /**
     * Runs the check without a callback, only to fill the flag and the cache.
     */
    public void refresh() {
        checkSupport(null);
    }

    public void checkSupport(final BeatRecordCallback listener) {
        if (loaded) {
            if (listener != null) {
                listener.onResult(beatRecordEnabled);
            }
        } else {
            if (requesting) {
                if (listener != null) {
                    listener.onPending();
                }
            } else {
                //以硬盘缓存替换内存缓存
                Object beatRecord = SpUtils.get(AppGlobal.getApplication(), "SupportBeatRecord", -1);
                // -1 means no cached value; a stored 1 or 0 marks the result loaded and sets the
                // flag at once, yet a request still goes out below to refresh it, and this caller
                // is answered only when that request returns.
                if (beatRecord instanceof Integer && (Integer) beatRecord != -1) {
                    loaded = true;
                    beatRecordEnabled = (Integer) beatRecord == 1;
                }
                requesting = true;
                DeviceCheckRequest request = new DeviceCheckRequest(AppGlobal.getApplication());
                request.check(new BaseProtocol.ProtocolCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // If parsing fails, the flag keeps its prior value, which is still
                            // marked loaded and persisted below; with no cache and a malformed
                            // body it stays false and 0 is stored.
                            beatRecordEnabled = object.getBoolean("enable");
                            if (Logger.DEBUG) {
                                // In debug builds the feature is enabled whatever the response
                                // says.
                                beatRecordEnabled = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        requesting = false;
                        loaded = true;
                        SpUtils.put(AppGlobal.getApplication(), "SupportBeatRecord", beatRecordEnabled ? 1 : 0);
                        if (listener != null) {
                            listener.onResult(beatRecordEnabled);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        // loaded is left as it was, so a later call retries unless a cached value
                        // already set it.
                        requesting = false;
                        if (listener != null) {
                            listener.onError();
                        }
                    }

                    @Override
                    public void onFail(Integer errorCode, String message) {
                        requesting = false;
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                });
            }
        }
    }

    /**
     * Exactly one of these is called per checkSupport call that passes a listener.
     */
    public interface BeatRecordCallback {
        void onPending();

        void onResult(boolean enable);

        void onError();
    }

    private static class InstanceHolder {
        private static final BeatRecordManager INSTANCE = new BeatRecordManager();
    }
}
