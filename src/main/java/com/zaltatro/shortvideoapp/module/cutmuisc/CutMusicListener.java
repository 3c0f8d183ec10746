package com.zaltatro.shortvideoapp.module.cutmuisc;

/**
 * Told by the music cut panel of the publish preview what the user did.
 */
public interface CutMusicListener {

    /**
     * The part of the song was chosen and stored in the session.
     *
     * @param clippedTime where the part starts in the song, ms
     * @param accDuration length of the part, ms
     */
    void onClipFinished(long clippedTime, long accDuration);

    /** The user asked for another song. */
    void onMusicReplaced();
}
