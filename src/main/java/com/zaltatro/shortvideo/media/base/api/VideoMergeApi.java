/*
 * Facade that creates a VideoMerge from a list-file path and an output path, then forwards the
 * callback and execute, passing isAsync through unchanged; each call does nothing if the delegate
 * is null.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoMerge;

public class VideoMergeApi {
    VideoMerge mVideoMerge = null;

    public VideoMergeApi(String inListArrayPath, String outPath) {
        mVideoMerge = new VideoMerge(inListArrayPath, outPath);
    }

    public void setCallback(IProcessCallback callback) {
        if (null != mVideoMerge) {
            mVideoMerge.setCallback(callback);
        }
    }

    public void execute(boolean isAsync) {
        if (null != mVideoMerge) {
            mVideoMerge.execute(isAsync);
        }
    }
}
