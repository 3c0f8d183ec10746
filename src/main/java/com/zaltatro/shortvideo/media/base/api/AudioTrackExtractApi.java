/*
 * Creates an AudioTrackExtract job that reads one input and writes two outputs, an accompaniment
 * path and an original-voice path. setCallback and execute pass through to that job.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.AudioTrackExtract;

/**
 * 分离视频里的音轨，输出伴奏文件和原声文件
 */

public class AudioTrackExtractApi {

   private AudioTrackExtract mAudioTrackExtract = null;

    public AudioTrackExtractApi(String inPutPath, String accompanyPath, String originalPath) {
        // The two output paths are given separately, and their order here matches the
        // constructor's accompanyPath, originalPath parameters.
        mAudioTrackExtract = new AudioTrackExtract(inPutPath, accompanyPath, originalPath);
    }

    public void setCallback(IProcessCallback callback) {
        if (mAudioTrackExtract != null) {
            mAudioTrackExtract.setCallback(callback);
        }
    }

    public void execute(boolean async) {
        if (mAudioTrackExtract != null) {
            mAudioTrackExtract.execute(async);
        }
    }
}
