package com.zaltatro.fanxing.shortvideo.event;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * A video of the user was published; the works lists reload.
 */
public class OpusPublishedEvent {
    public OpusInfo opusInfo;

    public OpusPublishedEvent(OpusInfo opusInfo) {
        this.opusInfo = opusInfo;
    }
}
