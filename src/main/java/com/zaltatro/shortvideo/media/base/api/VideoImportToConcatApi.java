/*
 * Thin facade that builds one VideoImportToConcat in its constructor from the clip list, the
 * accompaniment path, the audio start and end in milliseconds and the output path. It then passes
 * callback registration, execution and cancellation on to that object.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoImportToConcat;

import java.util.List;

public class VideoImportToConcatApi {
    /**
     * Package-visible and not final, so each forwarding method checks it for null and does nothing
     * when it is null.
     */
    VideoImportToConcat mVideoImportToConcat = null;

    public VideoImportToConcatApi(List<VideoImportToConcat.VideoConcatInfo> videoConcatInfoList,
            String accompanyPath, int audioStartMs, int audioEndMs,
            String outputVideoPath) {
        mVideoImportToConcat = new VideoImportToConcat(videoConcatInfoList,
                accompanyPath, audioStartMs, audioEndMs, outputVideoPath);
    }

    public void setCallBack(IProcessCallback callBack) {
        if (null != mVideoImportToConcat) {
            mVideoImportToConcat.setCallBack(callBack);
        }
    }

    public void execute() {
        if (null != mVideoImportToConcat) {
            mVideoImportToConcat.execute();
        }
    }

    public void cancel() {
        if (null != mVideoImportToConcat) {
            mVideoImportToConcat.cancel();
        }
    }
}
