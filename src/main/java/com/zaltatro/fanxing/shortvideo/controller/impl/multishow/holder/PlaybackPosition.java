/*
 * Mutable box for a single long playback position that callers read and overwrite.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.holder;

public class PlaybackPosition {
    public PlaybackPosition(long position) {
        this.position = position;
    }

    public long position;
}
