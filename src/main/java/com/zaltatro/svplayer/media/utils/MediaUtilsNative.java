/*
 * Receives log lines from native code as UTF-8 byte arrays and forwards them to PlayerLog at a
 * level chosen from the android.util.Log priority number.
 */
package com.zaltatro.svplayer.media.utils;

import android.util.Log;

import com.zaltatro.svplayer.log.PlayerLog;
import com.zaltatro.svplayer.media.annotations.CalledByNative;

import java.io.UnsupportedEncodingException;

public class MediaUtilsNative {

    private static final String TAG = MediaUtilsNative.class.getSimpleName();

    @CalledByNative
    public static void nativeLogCallback(byte[] tag, int log_level, byte[] log_Content) {
        // Falls back to this class's TAG if the tag bytes cannot be decoded.
        String tag_tmp = TAG;
        try {
            tag_tmp = new String(tag,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG,e.getMessage());
        }
        try{
            if( tag_tmp == null ) {
                tag_tmp = TAG;
            }
            String Content  = new String(log_Content,"UTF-8");
            // Levels map as: up to 2 (VERBOSE) gives verbose, 3 (DEBUG) gives debug, 4/5/6 give
            // info/warn/error, and anything above 6 is logged as info. For example, 7 (ASSERT)
            // ends up as info, and 0 as verbose.
            if(log_level <= Log.VERBOSE){
                PlayerLog.v(tag_tmp,Content);
            }else if(log_level <= Log.DEBUG){
                PlayerLog.d(tag_tmp, Content);
            }else if(log_level == Log.INFO){
                PlayerLog.i(tag_tmp, Content);
            }else if(log_level == Log.WARN){
                PlayerLog.w(tag_tmp, Content);
            }else if(log_level == Log.ERROR){
                PlayerLog.e(tag_tmp, Content);
            }else{
                PlayerLog.i(tag_tmp, Content);
            }
        }catch (Exception e){
            Log.e(TAG,e.getMessage());
        }
    }

}
