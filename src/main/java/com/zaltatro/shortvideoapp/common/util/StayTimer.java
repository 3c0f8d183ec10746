/*
 * Keeps named stopwatches in one static HashMap shared by all callers. start opens or restarts a
 * key, and accumulate folds the time since its last start into a running total. report and
 * reportAll add the final stretch, send the total in milliseconds through StatisticsReporter and
 * drop the key.
 */
package com.zaltatro.shortvideoapp.common.util;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 该工具类可以分段计时，并提供结束计时上报能力。
 */
public class StayTimer {

    static class TimerEntry {
        public long startTime;//上次开始计时的时间戳
        public long totalDuration;//总计的时间

        public TimerEntry() {
        }
    }

    private static Map<String, TimerEntry> timers = new HashMap<>();

    /**
     * 开始计时；如果内部是已累积时长的键值，该操作会更新开始时间，保留累积时长。
     * @param key 计时的键
     */
    public static void start(final String key) {
        // Restarting an existing key keeps its total but discards any time since the last start or
        // accumulate: after accumulate at 5000 ms, a start at 8000 ms loses the 3000 ms between
        // them.
        TimerEntry entry = timers.get(key);
        if (entry == null){
            entry = new TimerEntry();
            entry.startTime = System.currentTimeMillis();
            timers.put(key, entry);
        }else{
            long now = System.currentTimeMillis();
            entry.startTime = now;
        }
    }

    /**
     * 把从startTime到现在的时长累计到总时长，并更新startTime
     * @param key
     */
    public static void accumulate(final String key){
        TimerEntry entry = timers.get(key);
        if (entry != null){
            long now = System.currentTimeMillis();
            long distance = now - entry.startTime;
            // A zero or negative gap, such as after the clock moves back, adds nothing, but
            // startTime is still reset.
            if (distance > 0){
                entry.totalDuration += distance;
            }
            entry.startTime = now;
        }
    }


    /**
     * 结束计时并上报总时长，上报后删除该计时。
     * @param key 计时和上报的key
     */
    public static void report(final String key) {
        TimerEntry entry = timers.get(key);
        // Keys never started, or already reported, are ignored.
        if (entry != null){
            accumulate(key);
            StatisticsReporter.report(key, "" + entry.totalDuration);
            remove(key);
        }
    }

    /**
     * Ends the timing of key: the same as report.
     */
    public static void end(final String key) {
        report(key);
    }

    /**
     * 上报全部存在的计时，也会删除。
     */
    public static void reportAll(){
        Iterator<Map.Entry<String, TimerEntry>> iterator = timers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TimerEntry> item = iterator.next();
            String key = item.getKey();
            accumulate(key);
            StatisticsReporter.report(key, "" + item.getValue().totalDuration);
            iterator.remove();
        }
    }

    /**
     * 删除某key计时，包括已累积时长。
     */
    public static void remove(final String key) {
        timers.remove(key);
    }
}
