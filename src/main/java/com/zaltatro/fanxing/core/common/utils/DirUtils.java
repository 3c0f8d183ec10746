package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;

import java.io.File;

/** The short-video working folder ("sv" under the app's storage, created if missing). */
public final class DirUtils {

    private DirUtils() {
    }

    public static File getDir(Context context) {
        File dir = FileUtils2.getStorageDir(context, "sv");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "sv");
            dir.mkdirs();
        }
        return dir;
    }
}
