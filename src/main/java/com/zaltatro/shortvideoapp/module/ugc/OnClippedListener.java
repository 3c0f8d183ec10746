package com.zaltatro.shortvideoapp.module.ugc;

/**
 * The clip range of a local media file changed: start and end in ms within the file, the length
 * of the file, and the state of the drag (0 moving, 1 done). A clip view calls onClipped; a player
 * that follows the range implements updateRange.
 */
public interface OnClippedListener {

    default void onClipped(long startTime, long endTime, long duration, int state) {
        updateRange(startTime, endTime, duration, state);
    }

    default void updateRange(long startTime, long endTime, long duration, int state) {
    }
}
