/*
 * Loads the media-editing native libraries in their listed order and records the outcome in a
 * static status. Unlike the single-pass loaders, each loadLibrarys call makes up to five passes
 * and stops at the first pass that succeeds.
 */
package com.zaltatro.shortvideo.media.api.utils;

import com.zaltatro.shortvideo.media.log.SVLog;

/**
 * JNI库加载帮助工具类
 */
public class JniUtils {

    public static final String TAG = JniUtils.class.getSimpleName();

    static final String[] LIBRARY_ARRAYS = { "shine", "x264", "fdk-aac", "rtmp", "opencore-amrnb", "ffmpeg", "yuv", "mediaeffect", "mediaeffectjni", "svmedia"};
    private static final int LOAD_LIBRARY_STATUS_NONE = 0;
    private static final int LOAD_LIBRARY_STATUS_SUCCESS = 1;
    private static final int LOAD_LIBRARY_STATUS_FAIL = -1;


    private static int loadLibraryStatus = LOAD_LIBRARY_STATUS_NONE;

    /** 加载 jni 库，加载成功后loadLibraryStatus置成加载成功 */
    public static void loadLibrarys() {
        if (loadLibraryStatus != LOAD_LIBRARY_STATUS_SUCCESS) {
            //最多尝试加载5次
            for(int i = 0; i < 5; i++) {
                // tryLoadLocalLibs returns true only after every library loads. After five failed
                // passes the status stays FAIL, and the next call starts another five passes.
                if (tryLoadLocalLibs()) {
                    break;
                }
            }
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
                System.loadLibrary(libraryItem);
            }
            loadLibraryStatus = LOAD_LIBRARY_STATUS_SUCCESS;
        } catch (UnsatisfiedLinkError e) {
            SVLog.e(TAG, "tryLoadLocalLibs error:" + e.getMessage());
            // Overwrites any earlier status, so the last pass decides what the next loadLibrarys
            // call sees.
            loadLibraryStatus = LOAD_LIBRARY_STATUS_FAIL;
        }

        return loadLibraryStatus == LOAD_LIBRARY_STATUS_SUCCESS;
    }
}
