package com.zaltatro.shortvideoapp.module.player.shareabmode;

/**
 * A video was shared to earn: result is the reward type (1 more viewers, 2 VIP draw).
 */
public class ShareResultEvent {
    public String videoId;
    public int result;

    public ShareResultEvent(String videoId, int result) {
        this.videoId = videoId;
        this.result = result;
    }
}
