/*
 * Builds an AudioExtractPcm job in the constructor from the input path, start time, duration and
 * output path, then passes the callback and execute(async) straight to it.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.AudioExtractPcm;

/**
 * 提取音频PCM，可配置起始时间和时长
 */

public class AudioExtractPcmApi {
    private AudioExtractPcm mAudioExtractPcm = null;

    public AudioExtractPcmApi(String inPutPath, int startTime, double duration, String outPutPath) {
        mAudioExtractPcm = new AudioExtractPcm(inPutPath, startTime, duration, outPutPath);
    }

    public void setCallback(IProcessCallback callback) {
        if (mAudioExtractPcm != null) {
            mAudioExtractPcm.setCallback(callback);
        }
    }

    public void execute(boolean async) {
        if (mAudioExtractPcm != null) {
            // The async flag is passed on unchanged; AudioExtractPcm decides how a synchronous or
            // asynchronous run is carried out.
            mAudioExtractPcm.execute(async);
        }
    }
}
