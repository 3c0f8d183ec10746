/*
 * Caches named report parameters as strings and times named spans with the monotonic
 * elapsed-real-time clock. startTimer stores a start stamp under the key plus the suffix "start".
 * stopTimer turns that stamp into elapsed milliseconds, stored as a string under the bare key,
 * which getParam can then read. Every public method except toString is synchronized on the
 * instance.
 */
package com.zaltatro.shortvideoapp.module.player.report;

import android.os.SystemClock;

import com.zaltatro.shortvideo.common.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 统计param参数缓存对象
 */
public class ApmParamsBuilder {

    private ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

    public synchronized void startTimer(String paramKey) {
        long time = SystemClock.elapsedRealtime();
        // Calling startTimer again before stopTimer overwrites the stamp, so the timing restarts
        // from the later call.
        params.put(paramKey + "start", time);
        Logger.debug("ApmParamsBuilder", "startTime =" + paramKey + time);
    }

    public synchronized void stopTimer(String paramKey) {

        //只对没有结束的统计
        if (!params.containsKey(paramKey)) {

            Object o = params.get(paramKey + "start");

            Long startTime = null;
            if (o instanceof Long && (Long) o > 0) {
                startTime = (Long) o;
                long endTime = SystemClock.elapsedRealtime();
                long costTime = endTime - startTime;
                // Stored as a string because getParam returns "" for anything else; e.g. start at
                // 1000 ms and stop at 1250 ms stores "250".
                params.put(paramKey, costTime + "");
                Logger.debug("ApmParamsBuilder", "endTime costTime=" + paramKey + costTime);
            } else {
                params.remove(paramKey);
            }
            // Removing the stamp makes isTiming return false from now on.
            params.remove(paramKey + "start");
        }
    }

    public synchronized boolean isTiming(String paramKey) {
        return params.get(paramKey + "start") != null;
    }

    public synchronized void putParam(String paramKey, String value) {
        params.put(paramKey, value);
    }

    public synchronized String getParam(String paramKey) {
        Object o = params.get(paramKey);
        String result = "";
        if (o instanceof String) {
            result = (String) o;
        }
        return result;
    }

    public synchronized void clear() {
        params.clear();
    }

    @Override
    public String toString() {
        return "ApmParamsBuilder{" +
                "params=" + params +
                '}';
    }
}
