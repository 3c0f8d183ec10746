/*
 * Fixed-size set of InputSurface objects addressed by index. Two concurrent queues record which
 * indices are free and which hold content. A producer takes an unused index, fills
 * getInputSurface(index), then queues it as used. A consumer takes a used index and returns it as
 * unused when done. The pool does not enforce this cycle; callers must keep each index in exactly
 * one queue.
 */
package com.zaltatro.shortvideo.media.codec;

import com.zaltatro.shortvideo.media.player.InputSurface;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class InputSurfacePool {
    public static final int INVALID_INDEX = -1;

    private ArrayList<InputSurface> mInputSurfaceArray = null;
    private ConcurrentLinkedQueue<Integer> mUnusedIndexQueue;
    private ConcurrentLinkedQueue<Integer> mUsedIndexQueue;
    private int mBufSize = 0;
    private int mCapacity = 0;

    public InputSurfacePool(int capacity) {
        mCapacity = capacity;
        mInputSurfaceArray = new ArrayList<InputSurface>();
        mUnusedIndexQueue = new ConcurrentLinkedQueue<Integer>();
        mUsedIndexQueue = new ConcurrentLinkedQueue<Integer>();

        // Every surface is set up at construction, and indices 0 to capacity-1 start out unused,
        // in ascending order.
        for (int i = 0; i < mCapacity; i++) {
            InputSurface inputSurface = new InputSurface();
            inputSurface.setup();
            mInputSurfaceArray.add(inputSurface);
            mUnusedIndexQueue.add(new Integer(i));
        }
    }

    /**
     * Returns INVALID_INDEX (-1) when no index is free instead of blocking.
     */
    public int dequeueUnusedInputSurface() {
        if (mUnusedIndexQueue.size() > 0) {
            return mUnusedIndexQueue.poll();
        } else {
            return INVALID_INDEX;
        }
    }

    /**
     * No range or duplicate check is made. An index queued twice can be handed out twice.
     */
    public void queueUnusedInputSurface(int index) {
        mUnusedIndexQueue.add(new Integer(index));
    }

    public int dequeueUsedInputSurface() {
        if (mUsedIndexQueue.size() > 0) {
            return mUsedIndexQueue.poll();
        } else {
            return INVALID_INDEX;
        }
    }

    public void queueUsedInputSurface(int index) {
        mUsedIndexQueue.add(new Integer(index));
    }

    /**
     * An index outside 0 to capacity-1 throws IndexOutOfBoundsException from ArrayList.get.
     */
    public InputSurface getInputSurface(int index) {
        return mInputSurfaceArray.get(index);
    }

    public int getUsedInputSurfaceSize() {
        return mUsedIndexQueue.size();
    }

    public int getUnusedInputSurfaceSize() {
        return mUnusedIndexQueue.size();
    }

    /**
     * Every index becomes unused again. Surfaces are released here and replaced with new ones.
     */
    public void reset() {
        // Both queues are emptied first, so an index a caller still holds is not counted twice
        // once all indices are re-added.
        mUsedIndexQueue.clear();
        mUnusedIndexQueue.clear();

        for (int i = 0; i < mCapacity; i++) {
            InputSurface inputSurface = mInputSurfaceArray.get(i);
            inputSurface.release();
            inputSurface = new InputSurface();
            inputSurface.setup();
            mInputSurfaceArray.set(i, inputSurface);
            mUnusedIndexQueue.add(new Integer(i));
        }
    }

    /**
     * The surfaces stay in the array and the queues are left as they are. Only reset installs
     * fresh surfaces.
     */
    public void release() {
        for (int i = 0; i < mCapacity; i++) {
            InputSurface inputSurface = mInputSurfaceArray.get(i);
            inputSurface.release();
        }
    }
}
