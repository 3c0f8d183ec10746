package com.zaltatro.shortvideo.media.process.api;

/**
 * Output video settings of an export (MediaProcess): size (0 keeps the first source's size),
 * frame rate, bit rate, key-frame interval, whether the sources' audio is kept, and where the
 * recording came from (origin, camera facing). totalVideoDurationMs is filled by the export.
 */
public class VideoProcessParam {
    public int targetVideoWidth = 0;
    public int targetVideoHeight = 0;
    public int frameRate = 30;
    public int bitRate = 4000000;
    /** Key frame every gopSize frames. */
    public int gopSize = 30;
    public boolean isNeedAudio = true;
    public long totalVideoDurationMs = 0;
    public int origin = 0;
    public int cameraFacing = 0;

    @Override
    public String toString() {
        return "VideoProcessParam{" + targetVideoWidth + "x" + targetVideoHeight + ", fps=" + frameRate + ", bitRate="
                + bitRate + ", gop=" + gopSize + ", audio=" + isNeedAudio + ", duration=" + totalVideoDurationMs
                + "ms, origin=" + origin + ", facing=" + cameraFacing + "}";
    }
}
