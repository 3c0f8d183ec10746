package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;

/**
 * A screenshot of a video is ready to be shared.
 */
public class CaptureResultEvent {
    public String videoId;
    public CaptureResult captureResult;

    public CaptureResultEvent(String videoId, CaptureResult captureResult) {
        this.videoId = videoId;
        this.captureResult = captureResult;
    }
}
