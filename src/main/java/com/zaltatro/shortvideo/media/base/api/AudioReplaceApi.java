/*
 * Creates one AudioReplace job in the constructor from the video path, the audio path, a start
 * time, the output path and a loop flag. setCallback and execute only forward to that job.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.AudioReplace;

/**
 * 将音频文件中的音频替换到视频文件里
 */

public class AudioReplaceApi {
    private AudioReplace mAudioReplace = null;

    public AudioReplaceApi(String inPutPath, String audioPath, int startTime, String outPutPath, boolean audioLoop) {
        // audioLoop is handed to AudioReplace unchanged, which decides how the audio is fitted to
        // the video.
        mAudioReplace = new AudioReplace(inPutPath, audioPath, startTime, outPutPath, audioLoop);
    }

    public void setCallback(IProcessCallback callback) {
        if (mAudioReplace != null) {
            mAudioReplace.setCallback(callback);
        }
    }

    public void execute(boolean async) {
        if (mAudioReplace != null) {
            mAudioReplace.execute(async);
        }
    }
}
