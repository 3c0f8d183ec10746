/*
 * Thin wrapper that builds a VideoConcatAndCut from the input path, target length in seconds and
 * output path, then passes the callback and the execute call straight through to it.
 */
package com.zaltatro.shortvideo.media.process.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.process.ffmpeg.process.VideoConcatAndCut;

public class VideoConcatAndCutApi {
    VideoConcatAndCut mVideoConcatAndCut = null;

    public VideoConcatAndCutApi(String inputPath,
                                double targetDurationS,
                                String outputPath) {
        mVideoConcatAndCut = new VideoConcatAndCut(inputPath,
                targetDurationS,
                outputPath);
    }

    public void setCallBack(IProcessCallback callBack) {
        if (mVideoConcatAndCut != null) {
            mVideoConcatAndCut.setCallBack(callBack);
        }
    }

    /**
     * Set the callback before this call, because the delegate reads it during the run to report
     * success or failure.
     */
    public void execute() {
        if (mVideoConcatAndCut != null) {
            mVideoConcatAndCut.execute();
        }
    }
}
