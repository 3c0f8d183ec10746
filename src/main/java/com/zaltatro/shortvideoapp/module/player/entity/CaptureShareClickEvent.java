package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;
import com.zaltatro.shortvideo.core.share.ShareItem;

/**
 * A share target was chosen for the screenshot of a video.
 */
public class CaptureShareClickEvent {
    public String videoId;
    public ShareItem shareItem;
    public CaptureResult captureResult;

    public CaptureShareClickEvent(String videoId, ShareItem shareItem, CaptureResult captureResult) {
        this.videoId = videoId;
        this.shareItem = shareItem;
        this.captureResult = captureResult;
    }
}
