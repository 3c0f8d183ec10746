package com.zaltatro.framework.lyric;

/**
 * Something that shows LyricData and follows the playback time; LyricManager drives it.
 */
public interface LyricDisplay {
    void setLyricData(LyricData data);

    LyricData getLyricData();

    /** Moves the display to the playback time (ms). */
    void syncPlayTime(long currentPlayTime);

    /** Redraws with the current state. */
    void refresh();

    /** Drops the lyrics and stops drawing them. */
    void release();
}
