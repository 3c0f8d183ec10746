/*
 * Reads media metadata through Ffprobe and decides from it whether a file must be transcoded
 * before further ffmpeg processing. The three checks share one pattern: fetch MediaInfo, return
 * false with an error log when it is null, and otherwise test fields against the fixed limits in
 * order, stopping at the first one exceeded. isNeedTranscode checks resolution, bit rate, frame
 * rate, video codec and audio codec; isVideoNeedTranscode checks the same fields except the audio
 * codec; isAudioNeedTranscode checks only the audio codec.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.process.Ffprobe;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.log.SVLog;

/**
 * 对ffprobe的封装
 */

public class FfprobeApi {
    public static final String TAG = FfprobeApi.class.getSimpleName();

    /**
     * The limits describe a portrait 720x1280 frame, and they are compared after the rotation swap
     * in the checks below.
     */
    final static int VIDEO_HEIGHT_THRESHOLD = 1280;//像素值限制
    final static int VIDEO_WIDTH_THRESHOLD = 720;//像素值限制
    final static int FRAME_RATE_THRESHOLD = 40;//帧率限制
    final static int BIT_RATE_THRESHOLD = 4500000;//码率限制
    final static String VIDEO_CODEC_264 = "h264";
    final static String AUDIO_CODEC_AAC = "aac";

    /**
     * 获得视频文件的信息，如编解码、分辨率、码率等信息
     *
     * @param mediaPath    视频文件路径
     * @return  MediaInfo  媒体文件的信息
     */
    public static MediaInfo getMediaInfo(String mediaPath) {
        return Ffprobe.getMediaInfo(mediaPath);
    }

    /**
     * 判断视频是否需要转码，注意，考虑到兼容性，凡是调用了ffmpeg接口，都需要预先判断是否也调用了转码处理
     *
     * @param mediaPath 视频文件路径
     * @return  boolean 是否需要转码，true表示需要，反之不需要
     */
    public static boolean isNeedTranscode(String mediaPath) {
        boolean isNeed = false;
        MediaInfo mediaInfo = getMediaInfo(mediaPath);
        // Missing metadata leads to false, so an unreadable file is reported as needing no
        // transcode.
        if (mediaInfo == null) {
            SVLog.e(TAG, "isNeedTranscode filePath is null");
        } else {
            int width = mediaInfo.width;
            int height = mediaInfo.height;
            SVLog.i(TAG, "mediaInfo path: " + mediaPath + " width: " + mediaInfo.width + " height: " + mediaInfo.height);
            double rotate = mediaInfo.v_rotate;
            // A 90 or 270 degree rotation swaps the dimensions so the limits apply to the
            // displayed orientation; for example, a stored 1280x720 frame rotated by 90 becomes
            // 720x1280 and passes. Any other angle, such as 180, leaves them unchanged.
            if (rotate == 90 || rotate == 270) {
                int middle = width;
                width = height;
                height = middle;
            }
            // The comparison is strictly greater-than, so exactly 720x1280 passes, while 1080x1920
            // needs a transcode.
            if (width > VIDEO_WIDTH_THRESHOLD || height > VIDEO_HEIGHT_THRESHOLD) {//分辨率
                isNeed = true;
            } else if (mediaInfo.bit_rate > BIT_RATE_THRESHOLD) {//码率
                isNeed = true;
            } else if (mediaInfo.frame_rate > FRAME_RATE_THRESHOLD) {//帧率
                isNeed = true;
            } else if (mediaInfo.v_codec_name != null && !VIDEO_CODEC_264.equals(mediaInfo.v_codec_name)) {//视频编码
                isNeed = true;
            } else if (mediaInfo.audio_codec_name != null && !AUDIO_CODEC_AAC.equals(mediaInfo.audio_codec_name)) {//音频编码
                isNeed = true;
            } else {
                isNeed = false;
            }
        }
        return isNeed;
    }

    /**
     * 判断视频是否需要转码，注意，考虑到兼容性，凡是调用了ffmpeg接口，都需要预先判断是否也调用了转码处理
     *
     * @param mediaPath 视频文件路径
     * @return  boolean 是否需要转码，true表示需要，反之不需要
     */
    public static boolean isVideoNeedTranscode(String mediaPath) {
        boolean isNeed = false;
        MediaInfo mediaInfo = getMediaInfo(mediaPath);
        if (mediaInfo == null) {
            SVLog.e(TAG, "isVideoNeedTranscode filePath is null");
        } else {
            int width = mediaInfo.width;
            int height = mediaInfo.height;
            double rotate = mediaInfo.v_rotate;
            // Same rotation swap as in isNeedTranscode, so both methods judge resolution in the
            // displayed orientation.
            if (rotate == 90 || rotate == 270) {
                int middle = width;
                width = height;
                height = middle;
            }
            if (width > VIDEO_WIDTH_THRESHOLD || height > VIDEO_HEIGHT_THRESHOLD) {//分辨率
                isNeed = true;
            } else if (mediaInfo.bit_rate > BIT_RATE_THRESHOLD) {//码率
                isNeed = true;
            } else if (mediaInfo.frame_rate > FRAME_RATE_THRESHOLD) {//帧率
                isNeed = true;
            } else if (mediaInfo.v_codec_name != null && !VIDEO_CODEC_264.equals(mediaInfo.v_codec_name)) {//视频编码
                isNeed = true;
            } else {
                isNeed = false;
            }
        }
        return isNeed;
    }

    /**
     * 判断音频是否需要转码
     *
     * @param mediaPath 音频文件路径
     * @return  boolean 是否需要转码，true表示需要，反之不需要
     */
    public static boolean isAudioNeedTranscode(String mediaPath) {
        boolean isNeed = false;
        MediaInfo mediaInfo = getMediaInfo(mediaPath);
        if (mediaInfo == null) {
            SVLog.e(TAG, "isAudioNeedTranscode filePath is null");
        } else {
            // Only the codec name decides here; resolution, bit rate and frame rate are ignored.
            if (mediaInfo.audio_codec_name != null && !AUDIO_CODEC_AAC.equals(mediaInfo.audio_codec_name)) {//音频编码
                isNeed = true;
            } else {
                isNeed = false;
            }
        }
        return isNeed;
    }

}
