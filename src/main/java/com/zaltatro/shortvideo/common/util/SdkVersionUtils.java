package com.zaltatro.shortvideo.common.util;

import android.os.Build;

/**
 * Platform level check.
 */
public class SdkVersionUtils {

    /**
     * True from Android 3.0 (API 11).
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
