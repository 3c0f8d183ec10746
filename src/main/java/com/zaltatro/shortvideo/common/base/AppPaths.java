package com.zaltatro.shortvideo.common.base;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage. Paths end with a separator.
 */
public final class AppPaths {

    private AppPaths() {
    }

    /** The external storage root, e.g. "/sdcard/". */
    public static final String sdcardRoot = externalRoot();

    /** The app's own folder, e.g. "/sdcard/shortvideo/". */
    public static final String baseDir = sdcardRoot + "shortvideo" + File.separator;

    private static String externalRoot() {
        File dir = Environment.getExternalStorageDirectory();
        String path = dir != null ? dir.getAbsolutePath() : "/sdcard";
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
