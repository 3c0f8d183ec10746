package com.zaltatro.fanxing.core.apm;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One report of a performance point, built step by step and sent with send() (or sendError() for
 * a failure). markTime() records the time since the start (the builder's creation or
 * setStartTime).
 */
public class ApmBuilder {

    private final ApmDataEnum point;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private long startTime = SystemClock.elapsedRealtime();
    private long costTime = -1;
    private boolean success = true;
    private String errorMessage;
    private int errorCode;
    private int errorType;

    public ApmBuilder(ApmDataEnum point) {
        this.point = point;
    }

    public ApmBuilder addParam(String key, String value) {
        if (key != null) {
            params.put(key, value == null ? "" : value);
        }
        return this;
    }

    public ApmBuilder setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public ApmBuilder markTime() {
        costTime = SystemClock.elapsedRealtime() - startTime;
        return this;
    }

    public ApmBuilder setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public ApmBuilder setErrorMessage(String message) {
        this.errorMessage = message;
        return this;
    }

    public ApmBuilder setErrorCode(int code) {
        this.errorCode = code;
        return this;
    }

    public ApmBuilder setErrorType(int type) {
        this.errorType = type;
        return this;
    }

    public void send() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            json.put("state", success ? "1" : "0");
            if (costTime >= 0) {
                json.put("time", String.valueOf(costTime));
            }
            if (!success) {
                json.put("error", String.valueOf(errorCode));
                json.put("te", String.valueOf(errorType));
                if (errorMessage != null) {
                    json.put("msg", errorMessage);
                }
            }
        } catch (JSONException ignored) {
        }
        ApmDataEnum.report(point.name(), json);
    }

    public void sendError() {
        success = false;
        send();
    }
}
