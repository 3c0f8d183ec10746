package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Bundle;

import com.zaltatro.shortvideo.core.share.ShareItem;

/**
 * Asks the share dialog of a video to share it to a target, with the target's arguments.
 */
public class ShareRequestEvent {
    public String videoId;
    public ShareItem shareItem;
    /** Arguments for the share (the same bundle under both names). */
    public Bundle data;
    public Bundle extras;

    public ShareRequestEvent(String videoId, ShareItem shareItem, Bundle data) {
        this.videoId = videoId;
        this.shareItem = shareItem;
        this.data = data;
        this.extras = data;
    }
}
