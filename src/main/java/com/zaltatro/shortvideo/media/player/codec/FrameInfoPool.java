package com.zaltatro.shortvideo.media.player.codec;

import com.zaltatro.shortvideo.media.codec.FrameInfo;

import java.util.ArrayDeque;

/**
 * Reuses FrameInfo records: newFrameInfo hands out a cleared record, freeByteBuffer takes it back.
 */
public class FrameInfoPool {
    private static final int MAX_POOLED = 16;

    private final ArrayDeque<FrameInfo> mFree = new ArrayDeque<>();

    public synchronized FrameInfo newFrameInfo() {
        FrameInfo info = mFree.poll();
        if (info == null) {
            info = new FrameInfo();
        }
        info.clear();
        info.data = null;
        info.sourceIndex = -1;
        info.unityPtsUs = 0;
        info.endOfStream = false;
        info.texId = 0;
        return info;
    }

    public synchronized void freeByteBuffer(FrameInfo frameInfo) {
        if (frameInfo != null && mFree.size() < MAX_POOLED && !mFree.contains(frameInfo)) {
            frameInfo.data = null;
            mFree.add(frameInfo);
        }
    }
}
