/*
 * Probes the input once at construction through Ffprobe and keeps the result for later duration
 * queries.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.process.Ffprobe;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;

public class VideoInfoApi {
    private MediaInfo mVideoInfo = null;

    public VideoInfoApi(String strInputPath) {
        mVideoInfo = Ffprobe.getMediaInfo(strInputPath);
    }

    /**
     * Returns -1 when the probe yielded no MediaInfo.
     */
    public double GetVideoDuration() {
        if (mVideoInfo != null) {
            return mVideoInfo.duration;
        }
        return -1;
    }
}
