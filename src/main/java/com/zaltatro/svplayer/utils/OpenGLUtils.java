/*
 * Reports whether the device declares OpenGL ES 2.0 or higher, reading the required GL ES version
 * from ActivityManager's device configuration.
 */
package com.zaltatro.svplayer.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.util.Log;

public class OpenGLUtils {
    public static boolean supportsOpenGLES2(Context context) {
        boolean supportsES2 = false;
        if (context != null) {
            // A null context, or any exception while querying, yields false; an exception is only
            // logged, not propagated.
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ConfigurationInfo configurationInfo = am.getDeviceConfigurationInfo();
                supportsES2 = configurationInfo.reqGlEsVersion >= 0x20000; //0x20000 = 2.0
            } catch (Exception e) {
                Log.i("OpenGLUtils", "supportsOpenGLES2: " + e.getMessage());
            }
        }
        return supportsES2;
    }
}
