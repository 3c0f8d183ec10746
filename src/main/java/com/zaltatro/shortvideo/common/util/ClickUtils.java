package com.zaltatro.shortvideo.common.util;

/**
 * Repeated-tap check, shared with {@link ClickGuard}.
 */
public class ClickUtils {

    public static boolean isFastDoubleClick() {
        return ClickGuard.isFastDoubleClick();
    }

    public static boolean isFastClick() {
        return ClickGuard.isFastClick();
    }
}
