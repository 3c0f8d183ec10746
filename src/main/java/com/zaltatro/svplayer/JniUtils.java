/*
 * Loads the app's native libraries once and caches whether that succeeded.
 */
package com.zaltatro.svplayer;

import com.zaltatro.svplayer.log.PlayerLog;

public class JniUtils {
    public static final String TAG = JniUtils.class.getSimpleName();

    /**
     * Loaded in this order; the first library that fails stops the loop and leaves the ones after
     * it unloaded.
     */
    static final String[] LIBRARY_ARRAYS = new String[]{
        "shine", "rtmp",
        "x264", "fdk-aac",
        "opencore-amrnb",
        "ffmpeg",
        "yuv",
        "svplayer",
    };

    private static boolean loadLibrarySucess = false;

    /**
     * Returns the cached true after a success; after a failure, the next call tries the whole list
     * again.
     */
    public static boolean loadLibrarys(){
        if(!loadLibrarySucess){
            try {
                for(String name : LIBRARY_ARRAYS){
                    System.loadLibrary(name);
                }
                loadLibrarySucess = true;
            }catch (UnsatisfiedLinkError e){
                PlayerLog.e(TAG, "loadLibrarys error :" + e.getMessage());
                loadLibrarySucess = false;
            }
        }
        return loadLibrarySucess;
    }
}
