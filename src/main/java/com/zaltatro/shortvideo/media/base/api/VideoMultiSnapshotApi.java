/*
 * Facade over a VideoMultiSnapshot built from an input and an output path. setParams, setCallback
 * and execute are forwarded as given, and decodeFile returns the delegate's Bitmap for an image
 * path.
 */
package com.zaltatro.shortvideo.media.base.api;

import android.graphics.Bitmap;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoMultiSnapshot;

public class VideoMultiSnapshotApi {
    VideoMultiSnapshot mVideoMultiSnapshot = null;

    public VideoMultiSnapshotApi(String strInputPath, String strOutputPath) {
        mVideoMultiSnapshot = new VideoMultiSnapshot(strInputPath, strOutputPath);
    }

    public void setParams(int startTime, int delayTime, int interval) {
        if (mVideoMultiSnapshot != null) {
            mVideoMultiSnapshot.setParams(startTime, delayTime, interval);
        }
    }

    /**
     * Returns null when there is no delegate, so callers must handle a null Bitmap.
     */
    public Bitmap decodeFile(String imgPath){
        if (mVideoMultiSnapshot != null) {
            return mVideoMultiSnapshot.decodeFile(imgPath);
        }
        return null;
    }

    public void setCallback(IProcessCallback callback) {
        if (mVideoMultiSnapshot != null) {
            mVideoMultiSnapshot.setCallback(callback);
        }
    }

    /**
     * The wrapper adds no threading of its own; isAsync is handed to the delegate as is.
     */
    public void execute(boolean isAsync) {
        if (mVideoMultiSnapshot != null) {
            mVideoMultiSnapshot.execute(isAsync);
        }
    }
}
