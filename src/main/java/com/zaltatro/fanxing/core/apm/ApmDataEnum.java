package com.zaltatro.fanxing.core.apm;

import android.os.SystemClock;

import com.zaltatro.fanxing.core.apm.sampling.ApmUtils;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Performance points (APM). Each point is measured at most once at a time: startRate (a success
 * rate: success or not) or startTimeConsuming (a duration) begins it, addParams/addError add data,
 * end() reports it and remove() drops it. Reports go to the log, and to the statistics server as
 * event "apm_" + name when ApmUtils.isEnabled().
 */
public enum ApmDataEnum {
    APM_FX_SV_PUB_UPLOAD,
    APM_FX_SV_PUB_UPLOAD_COUNT,
    APM_FX_SV_PUB_UPLOAD_TASK,
    APM_PLAYER_AUDIO_TOTAL_COLLECT,
    APM_PLAYER_BIT_RATE,
    APM_PLAYER_BUFFERING_AUDIO_INFO,
    APM_PLAYER_BUFFERING_VIDEO_INFO,
    APM_PLAYER_START_PLAYING,
    APM_PLAYER_VIDEO_TOTAL_COLLECT,
    APM_SHORT_MAIN_FOCUS_TAB_RATE,
    APM_SHORT_MAIN_FOCUS_TAB_TIME,
    APM_SHORT_MAIN_RECOMMEND_TAB_RATE,
    APM_SHORT_MAIN_RECOMMEND_TAB_TIME,
    APM_SV_APP_CCRASH_RATE,
    APM_SV_APP_CRASH_RATE,
    APM_SV_APP_JCRASH_RATE,
    APM_SV_APP_START_RATE;

    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private boolean running;
    private boolean timing;
    private boolean success;
    private long startTime;

    /** Begins a rate point; success tells whether the action succeeded. */
    public synchronized ApmDataEnum startRate(boolean success) {
        params.clear();
        running = true;
        timing = false;
        this.success = success;
        startTime = SystemClock.elapsedRealtime();
        return this;
    }

    /** Begins a duration point; end() reports the time since now. */
    public synchronized ApmDataEnum startTimeConsuming() {
        params.clear();
        running = true;
        timing = true;
        success = true;
        startTime = SystemClock.elapsedRealtime();
        return this;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized ApmDataEnum addParams(String key, String value) {
        if (running && key != null) {
            params.put(key, value == null ? "" : value);
        }
        return this;
    }

    /** Marks the point failed, with the error type (te), position and error code. */
    public synchronized ApmDataEnum addError(String errorType, String position, int errorCode) {
        if (running) {
            success = false;
            params.put("te", errorType == null ? "" : errorType);
            params.put("position", position == null ? "" : position);
            params.put("error", String.valueOf(errorCode));
        }
        return this;
    }

    public synchronized void remove() {
        running = false;
        params.clear();
    }

    /** Reports the point and stops it; does nothing when it is not running. */
    public synchronized void end() {
        if (!running) {
            return;
        }
        running = false;
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            json.put("state", success ? "1" : "0");
            if (timing) {
                json.put("time", String.valueOf(SystemClock.elapsedRealtime() - startTime));
            }
        } catch (Exception ignored) {
        }
        params.clear();
        report(name(), json);
    }

    static void report(String name, JSONObject json) {
        Logger.debug("APM", name + " " + json);
        if (ApmUtils.isEnabled()) {
            StatisticsReporter.onEvent("apm_" + name.toLowerCase(), json.toString());
        }
    }
}
