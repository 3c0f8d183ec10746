/*
 * Loads the face-effect native libraries in their listed order and keeps the outcome in a static
 * status. loadLibrarys makes one pass per call until a pass succeeds, and after that it does
 * nothing. A failed pass logs the message and records FAIL.
 */
package com.zaltatro.shortvideo.media.api.record.utils;

import com.zaltatro.shortvideo.media.log.SVLog;

/**
 * 商汤相关JNI库加载帮助工具类
 */

public class SensetimeJniUtils {
    public static final String TAG = SensetimeJniUtils.class.getSimpleName();

    // 按照依赖顺序对以下列表进行排列
    static final String[] LIBRARY_ARRAYS = { "st_mobile", "stmobile_jni", "st_sensear"};
    private static final int LOAD_LIBRARY_STATUS_NONE = 0;
    private static final int LOAD_LIBRARY_STATUS_SUCCESS = 1;
    private static final int LOAD_LIBRARY_STATUS_FAIL = -1;

    private static int loadLibraryStatus = LOAD_LIBRARY_STATUS_NONE;

    /** 加载 jni 库，加载成功后loadLibraryStatus置成加载成功 */
    public static void loadLibrarys() {
        // FAIL is treated like NONE, so every call after a failure tries again.
        if (loadLibraryStatus != LOAD_LIBRARY_STATUS_SUCCESS) {
            tryLoadLocalLibs();
        }
    }

    /**
     * 尝试加载本地库
     *
     * @return true成功；false失败
     */
    private static boolean tryLoadLocalLibs() {
        try {
            for (String library : LIBRARY_ARRAYS) {
                // Loading stops at the first library that throws, and libraries already loaded
                // stay loaded.
                System.loadLibrary(library);
            }
            loadLibraryStatus = LOAD_LIBRARY_STATUS_SUCCESS;
        } catch (UnsatisfiedLinkError e) {
            SVLog.e(TAG, "tryLoadLocalLibs error:" + e.getMessage());
            loadLibraryStatus = LOAD_LIBRARY_STATUS_FAIL;
        }

        return loadLibraryStatus == LOAD_LIBRARY_STATUS_SUCCESS;
    }
}
