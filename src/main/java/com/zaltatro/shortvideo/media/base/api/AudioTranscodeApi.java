/*
 * Builds one AudioTranscode job from the input path, a start time, an end time in milliseconds and
 * an output path. setCallback and execute forward to it.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.AudioTranscode;

/**
 * 音频格式的转码
 */

public class AudioTranscodeApi {
    AudioTranscode mAudioTranscode = null;

    public AudioTranscodeApi(String inPutPath, int startTime, int endTimeMs, String outPutPath) {
        // The range is given as a start and an end rather than a start and a duration, unlike
        // AudioExtractPcmApi.
        mAudioTranscode = new AudioTranscode(inPutPath, startTime, endTimeMs, outPutPath);
    }

    public void setCallback(IProcessCallback callback) {
        if (mAudioTranscode != null) {
            mAudioTranscode.setCallback(callback);
        }
    }

    public void execute(boolean async) {
        if (mAudioTranscode != null) {
            mAudioTranscode.execute(async);
        }
    }
}
