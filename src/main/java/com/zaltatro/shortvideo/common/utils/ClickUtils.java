package com.zaltatro.shortvideo.common.utils;

import com.zaltatro.shortvideo.common.util.ClickGuard;

/**
 * Repeated-tap check, shared with {@link ClickGuard}.
 */
public class ClickUtils {

    public static boolean isFastClick() {
        return ClickGuard.isFastClick();
    }
}
