package com.zaltatro.shortvideoapp.module.player.entity;

/**
 * A screenshot of the video with this id is to be taken, to be shared with this link.
 */
public class SVCaptureStartEvent {
    public String videoId;
    public String shareUrl;

    public SVCaptureStartEvent(String videoId, String shareUrl) {
        this.videoId = videoId;
        this.shareUrl = shareUrl;
    }
}
