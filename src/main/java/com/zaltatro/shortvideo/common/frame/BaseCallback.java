package com.zaltatro.shortvideo.common.frame;

/**
 * The receiver of a loader's results; L is the loader's listener side.
 */
public interface BaseCallback<L> {

    /**
     * True once the receiver is gone and results should be dropped.
     */
    boolean isDestroyed();
}
