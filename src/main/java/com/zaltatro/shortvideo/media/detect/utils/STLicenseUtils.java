package com.zaltatro.shortvideo.media.detect.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.File;

/**
 * Licence of the face-tracking SDK. The licence file must be present and readable; face effects
 * stay off otherwise.
 */
public class STLicenseUtils {
    private static final String TAG = "STLicenseUtils";

    /** Whether the licence is an online one (checked against the server by the SDK). */
    public static boolean mIsOnlineLinsense = false;

    /** True when the licence file at licensePath can be used. */
    public static boolean checkLicense(Context context, String licensePath) {
        if (TextUtils.isEmpty(licensePath)) {
            SVLog.e(TAG, "no licence path");
            return false;
        }
        File file = new File(licensePath);
        boolean ok = file.isFile() && file.canRead() && file.length() > 0;
        if (!ok) {
            SVLog.e(TAG, "licence file missing or empty: " + licensePath);
        }
        return ok;
    }
}
