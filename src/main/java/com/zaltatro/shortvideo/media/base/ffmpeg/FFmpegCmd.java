/*
 * Java entry point for native ffmpeg and ffprobe runs; the native library is loaded when the class
 * initializes. executeFfmpegCmd lets only one command run at a time through an atomic flag. It
 * stores the caller's callback in a static field and blocks until the native call returns. Native
 * code reports events through onEventCallback, which forwards them to that stored callback.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg;

import android.os.Bundle;
import android.util.Log;

import com.zaltatro.shortvideo.media.annotations.CalledByNative;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.JniUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class FFmpegCmd {
    public final static String TAG = FFmpegCmd.class.getSimpleName();
    static {
        JniUtils.loadLibrarys();
    }

    public interface OnCompletionListener {
        void onCompletion(boolean isSucceed);
    }

    private static AtomicBoolean sCmdLock = new AtomicBoolean();
    /**
     * Shared by all callers: each executeFfmpegCmd or executeFfprobeCmd call replaces it, and it
     * stays set after the command ends.
     */
    private static IFfmpegCallback mFfmpegCallback = null;

    public void release() {

    }

    @CalledByNative
    public static void onEventCallback(Bundle msg){
        if (mFfmpegCallback != null){
            mFfmpegCallback.onCallback(msg);
        }
    }

    public static boolean executeFfmpegCmd(String argsString, final IFfmpegCallback callback) {
        boolean isSuccessd = true;
        SVLog.i(TAG, "ffmpeg cmd:" + argsString);
        // A second caller that arrives while a command is running gets false at once instead of
        // waiting.
        if (sCmdLock.compareAndSet(false, true)) {
            mFfmpegCallback = callback;
            long starttime = System.currentTimeMillis();
            int result = executeFfmpegCmdNative(argsString);
            SVLog.i(TAG, "ffmpeg cmd time:" + (System.currentTimeMillis() - starttime));
            sCmdLock.set(false);
            // A native result of 0 means success; any other value, for example 1, makes the method
            // return false.
            isSuccessd = (result == 0) ? true : false;
        } else {
            isSuccessd = false;
            Log.e(TAG, "another ffmpeg cmd is running,executeFfmpegCmd:" + argsString);
        }
        return isSuccessd;
    }

    public static String executeFfprobeCmd(String argsString,final IFfmpegCallback callback){
        String mediaInfo = "";
        mFfmpegCallback = callback;
        mediaInfo = executeFfprobeCmdNative(argsString);
        return mediaInfo;
    }

    public static void cancelFfmpegCmd() {
        synchronized (sCmdLock) {
            // Cancels only while a command holds the lock; the running command releases it.
            if (sCmdLock.get()) {
                cancelFfmpegCmdNative();
            }
        }
    }

    private static native String executeFfprobeCmdNative(String argsString);

    private static native int executeFfmpegCmdNative(String argsString);

    private static native void cancelFfmpegCmdNative();

}
