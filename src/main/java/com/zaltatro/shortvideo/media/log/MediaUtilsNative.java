/*
 * Decodes log messages that native code passes in as UTF-8 byte arrays and forwards them to SVLog
 * at a matching level. It also holds groups of integer codes for playback speed, player info
 * events, general message types, play status, player commands and player errors. The log callback
 * is static and keeps no state, so any thread may call it.
 */
package com.zaltatro.shortvideo.media.log;

import android.util.Log;

import com.zaltatro.shortvideo.media.annotations.CalledByNative;

import java.io.UnsupportedEncodingException;

/**
 * JNI Bridge层，供Native层回调
 */
@CalledByNative
public class MediaUtilsNative {
    /**
     * Used as the fallback tag when the native tag cannot be decoded, and as the tag for this
     * class's own error reports to the Android log.
     */
    private static final String TAG = MediaUtilsNative.class.getSimpleName();

    /**
     * The codes do not follow speed order: normal is 0, the faster speeds are 1 and 2, and the
     * slower speeds are 3 and 4.
     */
    public static final int SPEED_FOUR_TIMES = 1;          // 短视频加速四倍
    public static final int SPEED_DOUBLE = 2;              // 短视频加速两倍
    public static final int SPEED_NORMAL = 0;              // 短视频正常速播
    public static final int SPEED_HALF = 3;                // 短视频二分之一速播
    public static final int SPEED_QUARTER = 4;             // 短视频四分之一速播

    /**
     * Native层日志回调，按日志级别转发到SVLog
     *
     * @param tagRaw      UTF-8编码的日志tag
     * @param log_level   日志级别
     * @param log_Content UTF-8编码的日志内容
     */
    @CalledByNative
    public static void nativeLogCallback(byte[] tagRaw, int log_level, byte[] log_Content) {
        // Set before decoding, so if UTF-8 decoding throws, the message is still logged under this
        // class's own tag.
        String tag = TAG;
        try {
            tag = new String(tagRaw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
        }

        try {
            String log = new String(log_Content, "UTF-8");
            // Maps levels onto the Android Log constants VERBOSE=2, DEBUG=3, INFO=4, WARN=5 and
            // ERROR=6. Any value at or below 2, including 0 and negatives, goes to verbose. Level
            // 3 goes to debug, and 4, 5 and 6 map one-to-one. Any other value, such as 7 (ASSERT)
            // or above, falls through to info.
            if (log_level <= Log.VERBOSE) {
                SVLog.v(tag == null ? TAG : tag, log);
            } else if (log_level <= Log.DEBUG) {
                SVLog.d(tag == null ? TAG : tag, log);
            } else if (log_level == Log.INFO) {
                SVLog.i(tag == null ? TAG : tag, log);
            } else if (log_level == Log.WARN) {
                SVLog.w(tag == null ? TAG : tag, log);
            } else if (log_level == Log.ERROR) {
                SVLog.e(tag == null ? TAG : tag, log);
            } else {
                SVLog.i(tag == null ? TAG : tag, log);
            }
        } catch (Exception e) {
            // Any failure while decoding the content or logging it goes to the Android log
            // directly, so the callback returns normally to native code.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Info event codes run from 0 to 10 with no gaps.
     */
    public static class KPlayerInfoType {
        public static final int KPLAYER_INFO_AUDIO_BUFFERING_START = 0;     // audio buffer缓存开始事件
        public static final int KPLAYER_INFO_AUDIO_BUFFERING_END = 1;       // audio buffer缓存结束事件
        public static final int KPLAYER_INFO_VIDEO_BUFFERING_START = 2;     // video buffer缓存开始事件
        public static final int KPLAYER_INFO_VIDEO_BUFFERING_END = 3;       // video buffer缓存结束事件
        public static final int KPLAYER_INFO_VIDEO_STUCK_DATA = 4;          // video卡顿数据抛出
        public static final int KPLAYER_INFO_VIDEO_STUCK_DURATION = 5;      // video卡顿时长
        public static final int KPLAYER_INFO_AUDIO_STUCK_TIME = 6;          // audio卡顿时间
        public static final int KPLAYER_INFO_VIDEO_STUCK_TIME = 7;          // video卡顿时间
        public static final int KPLAYER_INFO_GENERAL_MESSAGE = 8;           // 用于JNI数据层传递自定义的数据类型
        public static final int KPLAYER_INFO_LYRIC_MESSAGE = 9;             // 用于JNI数据层传递歌词数据
        public static final int KPLAYER_INFO_SCREEN_SHOT_DATA = 10;         // 用于JNI数据层传递截屏数据

    }

    //公用消息类型
    public static class GeneralMessageType {
        /**
         * These message type codes start at 4.
         */
        public static final int GENERAL_MESSAGE_TYPE_FACE_ERECOGNITION_DATA = 4;            //实时人脸识别坐标
        public static final int GENERAL_MESSAGE_TYPE_AUDIO_PITCH_DATA = 5;                  //音频pitch数据
        public static final int GENERAL_MESSAGE_TYPE_STUCK_DETAIL_DATA = 6;                 //卡顿详细数据
    }

    /**
     * Play status codes start at 2.
     */
    public static class KPlayerPlayStatus {
        public static final int KPLAYER_STATUS_PREPARED = 2;       // player prepared完成
        public static final int KPLAYER_STATUS_PLAYING = 3;        // player playing
        public static final int KPLAYER_STATUS_PAUSE = 4;          // player pause
    }

    public static class KPlayerCommand {
        public static final int KPLAYER_CMD_PLAY_MUTE = 2;                 // 静音播放
        public static final int KPLAYER_CMD_PLAY_UNMUTE = 3;               // 关闭静音播放
    }

    /**
     * Error codes are not contiguous: 3, 4, 5, 7, 8, 10, 11, then 20 and 21 for hardware decoding.
     */
    public static class KPlayerErrorType {
        public static final int KPLAYER_ERROR_CREATEPLAYER_FAILED = 8;         // create player failed
        public static final int KPLAYER_ERROR_CONNECT_FAILED = 3;              // connect server failed
        public static final int KPLAYER_ERROR_NOSTREAM = 4;                    // stream not found
        public static final int KPLAYER_ERROR_STREAMINFO_ERROR = 11;           // stream info error
        public static final int KPLAYER_GETAUDIO_ERROR = 7;                    // get audio fail
        public static final int KPLAYER_ERROR_READ_FRAME_ERROR = 10;           // read frame error
        public static final int KPLAYER_ERROR_UNKNOWN = 5;                     // unknown error
        public static final int KPLAYER_ERROR_CREATE_HARDWARE_DECODE_ERROR = 20; // create hardware decode error
        public static final int KPLAYER_ERROR_HARDWARE_DECODE_EXCEPTION = 21;    // caught hardware decode exception
    }

}
