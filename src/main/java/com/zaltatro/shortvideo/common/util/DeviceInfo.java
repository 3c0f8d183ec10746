package com.zaltatro.shortvideo.common.util;

import android.content.Context;

/**
 * The install's device uuid, sent as "uuid" with requests and reports.
 */
public class DeviceInfo {

    public static String getDeviceInfo(Context context) {
        return ScreenUtils.getUuid(context);
    }
}
