/*
 * Loads the app's native libraries through System.loadLibrary, in the order listed in
 * LIBRARY_ARRAYS. loadLibrarys makes up to five attempts. Each attempt runs tryLoadLocalLibs,
 * which records the outcome in the shared static loadLibraryStatus. Once one attempt has
 * succeeded, later calls do nothing.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.utils;

import com.zaltatro.shortvideo.media.log.SVLog;

public class JniUtils {
    public static final String TAG = JniUtils.class.getSimpleName();
    /**
     * Load order is array order. If one library fails, the ones after it in that attempt are
     * skipped.
     */
    final static String[] LIBRARY_ARRAYS = new String[]{
            "shine", "x264", "fdk-aac", "rtmp", "opencore-amrnb", "ffmpeg", "mediabase"
    };

    private static final int LOAD_LIBRARY_STATUS_NONE = 0;
    private static final int LOAD_LIBRARY_STATUS_FAIL = -1;
    private static final int LOAD_LIBRARY_STATUS_SUCCESS = 1;
    private static int loadLibraryStatus = LOAD_LIBRARY_STATUS_NONE;

    public static void loadLibrarys() {
        if (loadLibraryStatus != LOAD_LIBRARY_STATUS_SUCCESS) {
            // Each retry starts again from the first library. The JVM treats a library already
            // loaded by this class loader as a no-op.
            for (int i = 0; i < 5; i++) {
                if (tryLoadLocalLibs()) {
                    break;
                }
            }
        }
    }

    private static boolean tryLoadLocalLibs() {
        try {
            for (String lib_name : LIBRARY_ARRAYS) {
                System.loadLibrary(lib_name);
            }
            loadLibraryStatus = LOAD_LIBRARY_STATUS_SUCCESS;
        } catch (UnsatisfiedLinkError e) {
            // Any UnsatisfiedLinkError marks the attempt as failed, even if some libraries before
            // it did load.
            SVLog.e(TAG, "tryLoadLocalLibs error:" + e.getMessage());
            loadLibraryStatus = LOAD_LIBRARY_STATUS_FAIL;
        }
        return loadLibraryStatus == LOAD_LIBRARY_STATUS_SUCCESS;
    }

}
