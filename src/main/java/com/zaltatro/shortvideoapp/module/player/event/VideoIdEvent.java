/*
 * Carries a single video id string, stored as given.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class VideoIdEvent {

    public String videoId;

    public VideoIdEvent(String videoId) {
        this.videoId = videoId;
    }
}
