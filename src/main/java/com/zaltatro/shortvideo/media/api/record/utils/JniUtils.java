/*
 * Loads the recording native libraries once per process, in the order the array lists them, and
 * tracks the result in a static status. Each call to loadLibrarys makes one loading pass unless an
 * earlier pass already succeeded. A failed pass logs the error and records FAIL.
 */
package com.zaltatro.shortvideo.media.api.record.utils;

import com.zaltatro.shortvideo.media.log.SVLog;

/**
 * JNI库加载帮助工具类
 */
public class JniUtils {
    public static final String TAG = JniUtils.class.getSimpleName();

    // 按照依赖顺序对以下列表进行排列
    static final String[] LIBRARY_ARRAYS = { "shine", "x264", "fdk-aac", "rtmp", "opencore-amrnb", "ffmpeg", "yuv", "svrecord"};
    private static final int LOAD_LIBRARY_STATUS_NONE = 0;
    private static final int LOAD_LIBRARY_STATUS_SUCCESS = 1;
    private static final int LOAD_LIBRARY_STATUS_FAIL = -1;

    private static int loadLibraryStatus = LOAD_LIBRARY_STATUS_NONE;

    /** 加载 jni 库，加载成功后loadLibraryStatus置成加载成功 */
    public static void loadLibrarys() {
        // Both NONE and FAIL lead to a new attempt, so a later call retries after a failure.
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
            for (String libraryItem : LIBRARY_ARRAYS) {
                // The first UnsatisfiedLinkError ends the loop, so libraries listed after the
                // failing one are not attempted in that pass.
                System.loadLibrary(libraryItem);
            }
            loadLibraryStatus = LOAD_LIBRARY_STATUS_SUCCESS;
        } catch (UnsatisfiedLinkError e) {
            SVLog.e(TAG, "tryLoadLocalLibs error:" + e.getMessage());
            loadLibraryStatus = LOAD_LIBRARY_STATUS_FAIL;
        }

        return loadLibraryStatus == LOAD_LIBRARY_STATUS_SUCCESS;
    }
}
