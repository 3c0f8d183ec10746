/*
 * Facade that builds a VideoUnion from a list of overlay entries, an output path and an output
 * width and height. It forwards the callback and a comment string, and executeUnion starts the
 * work.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoUnion;

import java.util.List;

public class VideoUnionApi {
    private VideoUnion mVideoUnion = null;

    public VideoUnionApi(List<VideoUnion.VideoOverlayInfo> inList,
            String outPath, int outWidth, int outHeight) {

        mVideoUnion = new VideoUnion(inList, outPath, outWidth, outHeight);
    }

    public void setCallBack(IProcessCallback indexCallback) {
        if (null != mVideoUnion) {
            mVideoUnion.setCallBack(indexCallback);
        }
    }

    /**
     * The comment text is passed to the delegate unchanged.
     */
    public void setCommnet(String comment) {
        if (null != mVideoUnion) {
            mVideoUnion.setCommnet(comment);
        }
    }

    public void executeUnion() {
        if (null != mVideoUnion) {
            mVideoUnion.unionWithExport();
        }
    }
}
