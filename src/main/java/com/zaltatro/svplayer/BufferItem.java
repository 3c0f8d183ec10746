package com.zaltatro.svplayer;

/**
 * One block of decoded audio with its presentation time, as queued for AudioPlayback.
 */
public class BufferItem {
    public byte[] buffer;
    public long presentationTimeUs;

    public BufferItem() {
    }

    public BufferItem(byte[] buffer, long presentationTimeUs) {
        this.buffer = buffer;
        this.presentationTimeUs = presentationTimeUs;
    }
}
