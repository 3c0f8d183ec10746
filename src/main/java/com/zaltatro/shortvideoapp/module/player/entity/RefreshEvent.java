package com.zaltatro.shortvideoapp.module.player.entity;

/**
 * Asks the visible player page to reload its comments and comment count.
 */
public class RefreshEvent {
    public String videoId;

    public RefreshEvent() {
    }

    public RefreshEvent(String videoId) {
        this.videoId = videoId;
    }
}
