package com.zaltatro.shortvideoapp.module.player.entity;

/**
 * A comment was deleted by its author.
 */
public class CommentDeleteEvent {
    public String videoId;
    public String commentId;

    public CommentDeleteEvent() {
    }

    public CommentDeleteEvent(String videoId, String commentId) {
        this.videoId = videoId;
        this.commentId = commentId;
    }
}
