package com.zaltatro.shortvideoapp.module.player.event;

/**
 * A page of comments of a video was loaded. type 1: a comment list result; status 1: comments
 * arrived, 2: the page was empty, 0: the request failed; page: the page that was asked for.
 */
public class CommentCountEvent {
    public String opusId;
    public String videoId;
    public int type;
    public int status;
    public int page;

    public CommentCountEvent(String opusId, int type, int status, int page) {
        this.opusId = opusId;
        this.videoId = opusId;
        this.type = type;
        this.status = status;
        this.page = page;
    }
}
