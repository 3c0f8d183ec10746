/*
 * Pairs a visibility flag with the OpusInfo it applies to; both fields are public and can be
 * changed after construction.
 */
package com.zaltatro.shortvideoapp.module.player.event;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class OpusVisibilityEvent {

    public boolean visible;
    public OpusInfo opusInfo;

    public OpusVisibilityEvent(boolean visible, OpusInfo opusInfo) {
        this.visible = visible;
        this.opusInfo = opusInfo;
    }
}
