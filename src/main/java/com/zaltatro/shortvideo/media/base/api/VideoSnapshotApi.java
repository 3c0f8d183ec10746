/*
 * Facade over a VideoSnapshot created with an input path, an output path and a start time. It
 * forwards output-path changes, the callback and execute, and setMediaTime returns the delegate's
 * Bitmap for a new time.
 */
package com.zaltatro.shortvideo.media.base.api;

import android.graphics.Bitmap;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;

public class VideoSnapshotApi {
    VideoSnapshot mVideoSnapshot = null;

    public VideoSnapshotApi(String strInputPath, String strOutputPath, int startTime) {
        mVideoSnapshot = new VideoSnapshot(strInputPath, strOutputPath, startTime);
    }

    public void setOutputPath(String outputPath) {
        if (mVideoSnapshot != null) {
            mVideoSnapshot.setOutputPath(outputPath);
        }
    }

    public void setCallback(IProcessCallback callback) {
        if (mVideoSnapshot != null) {
            mVideoSnapshot.setCallback(callback);
        }
    }

    /**
     * Returns the delegate's Bitmap for the given time, or null when there is no delegate.
     */
    public Bitmap setMediaTime(int startTime){
        if (mVideoSnapshot != null) {
            return mVideoSnapshot.setMediaTime(startTime);
        }
        return null;
    }

    public void execute(boolean isAsync) {
        if (mVideoSnapshot != null) {
            mVideoSnapshot.execute(isAsync);
        }
    }
}
