package com.zaltatro.shortvideoapp.module.player.entity;

/**
 * The comment list of a video was opened (state 0) or closed (state 1).
 */
public class CommentListEvent {
    public String videoId;
    public int state;

    public CommentListEvent(String videoId, int state) {
        this.videoId = videoId;
        this.state = state;
    }
}
