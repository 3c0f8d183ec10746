/*
 * Wraps one OpusInfo as an event; ShareGuideView's handler copies its biz_extend onto the cached
 * current opus when the ids match.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class OpusInfoEvent {

    public OpusInfo opusInfo;

    public OpusInfoEvent(OpusInfo info) {
        opusInfo = info;
    }
}
