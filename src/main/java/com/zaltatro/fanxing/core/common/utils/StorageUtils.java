package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where saved videos go: the public Movies folder when it can be written, else "saved" under the
 * app's storage. Created if missing.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static File getSaveDir(Context context) {
        File dir = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "fanxing");
                if (!dir.exists() && !dir.mkdirs()) {
                    dir = null;
                }
            }
        } catch (RuntimeException ignored) {
            dir = null;
        }
        if (dir == null || !dir.canWrite()) {
            dir = FileUtils2.getStorageDir(context, "saved");
        }
        return dir;
    }
}
