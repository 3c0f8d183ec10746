/*
 * Thin Java wrapper over a native FFmpeg decoder. create, decode, flush and destroy each call
 * native code only when mNativeHandle is in the right state. Without a native decoder, decode
 * returns -1 and flush does nothing. Native code reports stream format changes back through
 * onFormatChanged, which forwards them to the optional Callback.
 */
package com.zaltatro.shortvideo.media.codec;

import android.media.MediaFormat;

import com.zaltatro.shortvideo.media.annotations.CalledByNative;
import com.zaltatro.shortvideo.media.player.MediaInfo;
import com.zaltatro.shortvideo.media.process.FormatInfo;

public final class FfmpegDecoder {
    private static final String TAG = FfmpegDecoder.class.getSimpleName();

    private long mNativeHandle = 0;
    private Callback mCallback = null;

    static {
        nativeClassInit();
    }

    public void setCallback(Callback callback){
        mCallback = callback;
    }

    public void flush(){
        if(mNativeHandle != 0){
            native_flush();
        }
    }

    /**
     * Passes the extractor's codec context and no MediaFormat. It returns 0 without calling native
     * code if mNativeHandle is already nonzero.
     */
    public int create(int decoderId, FormatInfo formatInfo){
        if(mNativeHandle == 0){
            return native_create(decoderId, formatInfo.codecContext, null);
        }
        return 0;
    }

    /**
     * Passes a MediaFormat and a codec context of 0, the opposite pairing of the other create.
     */
    public int create(int decoderId, MediaFormat format){
        if(mNativeHandle == 0){
            return native_create(decoderId, 0, format);
        }
        return 0;
    }

    public void destroy(){
        if(mNativeHandle != 0){
            native_destroy();
        }
        // The handle is cleared unconditionally, so later decode calls return -1 and flush does
        // nothing.
        mNativeHandle = 0;
    }

    public int decode(FrameInfo in, FrameInfo out){
        if(mNativeHandle != 0){
            return native_decode(in, out);
        }

        return -1;
    }
    /**
     * Called from native code. If no callback is set, the event is dropped, so setCallback must
     * come before decoding.
     */
    @CalledByNative
    private void onFormatChanged(MediaInfo mediaInfo){
        if(mCallback != null){
            mCallback.onFormatChanged(mediaInfo);
        }
    }

    private native int native_create(int decoderId, long codecContext, MediaFormat format);

    private native void native_destroy();

    private native int native_decode(FrameInfo in, FrameInfo out);

    private native void native_flush();

    private static native void nativeClassInit();

    public static interface Callback{
        public void onFormatChanged(MediaInfo mediaInfo);
    }

}
