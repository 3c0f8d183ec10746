package com.zaltatro.fanxing.shortvideo.widget;

/**
 * A video view that sizes itself to the video's aspect ratio.
 */
public interface AspectRatioView {

    void setVideoSize(int videoWidth, int videoHeight);

    /**
     * How the session was made (RecordSession origin): recorded videos and uploads are framed
     * differently.
     */
    void setOrigin(int origin);
}
