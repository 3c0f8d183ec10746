package com.zaltatro.shortvideoapp.module.player.event;

import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

/**
 * A comment changed: type 1 a comment was sent on the video videoId, 2 a reply was sent, 3 the
 * comment commentId was deleted (data carries its id).
 */
public class CommentStateEvent {
    public String videoId;
    public String commentId;
    public int type;
    public String data;
    public SVComment comment;

    public CommentStateEvent(String videoId, int type) {
        this.videoId = videoId;
        this.type = type;
    }

    public CommentStateEvent(String videoId, String commentId, int type) {
        this.videoId = videoId;
        this.commentId = commentId;
        this.data = commentId;
        this.type = type;
    }

    public CommentStateEvent(String videoId, SVComment comment, int type) {
        this.videoId = videoId;
        this.comment = comment;
        this.commentId = comment != null ? comment.id : null;
        this.data = this.commentId;
        this.type = type;
    }
}
