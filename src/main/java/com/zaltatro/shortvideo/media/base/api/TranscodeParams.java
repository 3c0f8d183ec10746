package com.zaltatro.shortvideo.media.base.api;

/**
 * Placement of a picture or video on the output canvas for the ffmpeg "scale + pad" jobs
 * (SinglePictureToVideo, VideoTranscode): the source is scaled to targetWidth x targetHeight and
 * put at targetX, targetY on a canvas of totalWidth x totalHeight filled with backgroundColor.
 */
public class TranscodeParams {
    public int totalWidth = 720;
    public int totalHeight = 1280;
    public int targetX = 0;
    public int targetY = 0;
    public int targetWidth = 720;
    public int targetHeight = 1280;
    /** ffmpeg colour of the padding (name or 0xRRGGBB). */
    public String backgroundColor = "black";
    /** Length of the output in seconds; 0 or less keeps the source length. */
    public float durationS = 0;
    /** Where the source is cut from, in ms; negative means from the start. */
    public long startTimeMS = -1;

    @Override
    public String toString() {
        return "TranscodeParams{total=" + totalWidth + "x" + totalHeight + ", target=" + targetWidth + "x"
                + targetHeight + "@" + targetX + "," + targetY + ", bg=" + backgroundColor + ", durationS="
                + durationS + ", startTimeMS=" + startTimeMS + "}";
    }
}
