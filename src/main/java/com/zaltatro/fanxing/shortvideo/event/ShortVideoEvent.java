package com.zaltatro.fanxing.shortvideo.event;

/**
 * Something happened to a video in a player (type tells which player sent it).
 */
public class ShortVideoEvent {
    public String videoId;
    public int type;

    public ShortVideoEvent(String videoId, int type) {
        this.videoId = videoId;
        this.type = type;
    }
}
