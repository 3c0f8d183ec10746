package com.zaltatro.shortvideoapp.module.player.entity;

/**
 * The comment count of a video changed.
 */
public class CommentCountUpdateEvent {
    public String opusId;
    public int count;

    public CommentCountUpdateEvent(String opusId, int count) {
        this.opusId = opusId;
        this.count = count;
    }
}
