package com.zaltatro.shortvideo.common.frame;

/**
 * The loader side that a callback talks to.
 */
public interface BaseListener {

    /**
     * True when the loader's callback is gone (or was never set).
     */
    boolean isCallbackDestroyed();
}
