package com.zaltatro.shortvideo.common.util;

import android.content.Context;

/**
 * Network checks used before requests and downloads.
 */
public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isConnected(context);
    }

    public static boolean isWifi(Context context) {
        return NetworkUtils.isWifi(context);
    }

    /**
     * The network type code of {@link NetworkUtils#getNetworkType(Context)}.
     */
    public static int getNetworkTypeCode(Context context) {
        return NetworkUtils.getNetworkType(context);
    }
}
