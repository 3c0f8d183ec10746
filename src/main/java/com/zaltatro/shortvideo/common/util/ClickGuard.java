package com.zaltatro.shortvideo.common.util;

import android.os.SystemClock;

/**
 * Guards against repeated taps: each check records the tap time and answers whether it came
 * too soon after the previous recorded tap.
 */
public class ClickGuard {

    private static final long FAST_CLICK_INTERVAL = 500;
    private static final long DOUBLE_CLICK_INTERVAL = 800;
    private static long lastClickTime;

    /**
     * True when this tap comes within {@code intervalMs} of the previous one; the time of an
     * accepted tap is recorded.
     */
    public static synchronized boolean isTooFrequent(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        long delta = now - lastClickTime;
        if (lastClickTime != 0 && delta >= 0 && delta < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick() {
        return isTooFrequent(FAST_CLICK_INTERVAL);
    }

    public static boolean isFastClick(long intervalMs) {
        return isTooFrequent(intervalMs);
    }

    public static boolean isFastDoubleClick() {
        return isTooFrequent(DOUBLE_CLICK_INTERVAL);
    }

    public static boolean isRapidClick(long intervalMs) {
        return isTooFrequent(intervalMs);
    }
}
