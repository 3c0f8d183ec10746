package com.zaltatro.shortvideo.common.util;

import android.os.Build;

/**
 * Platform feature checks.
 */
public class DeviceUtil {

    /**
     * WebView zoom controls exist from Android 3.0 (API 11).
     */
    public static boolean hasZoomControls() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
