/*
 * Wraps one configuration value, split on "|" into ordered alternatives, each with a retry count
 * and a failure counter. getValue returns the alternative at the current index, which this code
 * sets to 0 whenever there is at least one segment. equals, hashCode and toString use the
 * alternatives joined without a separator.
 */
package com.zaltatro.fanxing.core.protocol;

import android.text.TextUtils;

/**
 * 对应FxConfigKey的配置值
 */
public class ConfigValue {

    /**
     * One alternative. failures starts at 0, and retryCount is fixed when the segment is created.
     */
    private static class ConfigSegment {

        public final int retryCount;
        // 该线路一共重试错误次数
        public int failures;
        public final String value;

        public ConfigSegment(String val, int retryCount) {
            value = val;
            this.failures = 0;
            this.retryCount = retryCount;
        }
    }

    private Object lock;
    private final ConfigSegment[] segments;
    private int currentIndex;

    public ConfigValue(String val) {
        lock = new Object();
        // The index stays -1 only when there are no segments, and hasSegments guards every read of
        // it.
        currentIndex = -1;
        if (!TextUtils.isEmpty(val)) {
            // The pipe is escaped because split takes a regex. Example: "a|b" gives two segments.
            // Trailing empty pieces are dropped, so "a|" gives one.
            String[] vals = val.split("\\|");
            int len = vals.length;
            segments = new ConfigSegment[len];
            for (int i = 0; i < len; i++) {
                // 主线与备用线路均不重试
                if (i == 0) {
                    segments[i] = new ConfigSegment(vals[i], 0);
                } else {
                    segments[i] = new ConfigSegment(vals[i], 0);
                }
            }
            currentIndex = 0;
        } else {
            // 设置为空
            segments = null;
        }
    }

    private boolean hasSegments() {
        return segments != null && segments.length > 0;
    }

    public String getValue() {
        if (hasSegments()) {
            // The index is read under lock.
            synchronized (lock) {
                return segments[currentIndex].value;
            }
        } else {
            return "";
        }
    }

    /**
     * Example: "h1|h2" joins to "h1h2", so the separators play no part in equality or hashing.
     */
    String joinSegments() {
        if (hasSegments()) {
            StringBuffer result = new StringBuffer();
            for (ConfigSegment seg : segments) {
                result.append(seg.value);
            }
            return result.toString();
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        return joinSegments().toString();
    }

    @Override
    public int hashCode() {
        return joinSegments().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ConfigValue) {
            ConfigValue oo = (ConfigValue) o;
            return joinSegments().equals(oo.joinSegments());
        }
        // For anything that is not a ConfigValue, this falls back to identity, which is false.
        return super.equals(o);
    }
}
