package com.zaltatro.fanxing.shortvideo.event;

/**
 * A video changed (type 1 edited, 2 deleted).
 */
public class OpusUpdateEvent {
    public String videoId;
    public int type;

    public OpusUpdateEvent(String videoId, int type) {
        this.videoId = videoId;
        this.type = type;
    }
}
