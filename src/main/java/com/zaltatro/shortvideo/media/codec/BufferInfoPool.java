package com.zaltatro.shortvideo.media.codec;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * A fixed set of FrameInfo slots passed between a producer (decoder thread) and a consumer.
 * Slots start unused; the producer takes one (dequeueUnusedByteBuffer), fills it and queues it as
 * used; the consumer takes used slots in order and gives them back as unused. Thread-safe.
 */
public class BufferInfoPool {
    private final FrameInfo[] mBuffers;
    private final LinkedList<Integer> mUnused = new LinkedList<>();
    private final LinkedList<Integer> mUsed = new LinkedList<>();

    /**
     * @param count      number of slots
     * @param bufferSize bytes of each slot's direct data buffer (0 or less: no buffer)
     */
    public BufferInfoPool(int count, int bufferSize) {
        mBuffers = new FrameInfo[count];
        for (int i = 0; i < count; i++) {
            FrameInfo info = new FrameInfo();
            info.index = i;
            if (bufferSize > 0) {
                info.data = ByteBuffer.allocateDirect(bufferSize);
            }
            mBuffers[i] = info;
            mUnused.add(i);
        }
    }

    public FrameInfo getBuffer(int index) {
        if (index < 0 || index >= mBuffers.length) {
            return null;
        }
        return mBuffers[index];
    }

    /** A free slot's index, or -1 when all are taken. */
    public synchronized int dequeueUnusedByteBuffer() {
        Integer index = mUnused.poll();
        return index == null ? -1 : index;
    }

    public synchronized void queueUnusedByteBuffer(int index) {
        if (index >= 0 && index < mBuffers.length && !mUnused.contains(index)) {
            mUsed.remove(Integer.valueOf(index));
            mUnused.add(index);
        }
    }

    /** The oldest filled slot's index, or -1 when none is waiting. */
    public synchronized int dequeueUsedByteBuffer() {
        Integer index = mUsed.poll();
        return index == null ? -1 : index;
    }

    public synchronized void queueUsedByteBuffer(int index) {
        if (index >= 0 && index < mBuffers.length && !mUsed.contains(index)) {
            mUnused.remove(Integer.valueOf(index));
            mUsed.add(index);
        }
    }

    public synchronized int getUsedBufferSize() {
        return mUsed.size();
    }

    public synchronized int getUnusedBufferSize() {
        return mUnused.size();
    }

    /** Every slot back to unused. */
    public synchronized void reset() {
        mUsed.clear();
        mUnused.clear();
        for (int i = 0; i < mBuffers.length; i++) {
            mBuffers[i].clear();
            mUnused.add(i);
        }
    }
}
