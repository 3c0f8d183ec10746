package com.zaltatro.fanxing.shortvideo.event;

/**
 * Asks the player of the given video to show (type 0) or hold back (type 1) its follow tip.
 */
public class FollowTipEvent {
    public String videoId;
    public int type;

    public FollowTipEvent(String videoId, int type) {
        this.videoId = videoId;
        this.type = type;
    }
}
