package com.zaltatro.fanxing.shortvideo.song.player;

/**
 * The music player under the name the beat lists use: getInstance is the one
 * AudioPlaybackManager.
 */
public final class SongPlayerManager {

    private SongPlayerManager() {
    }

    public static AudioPlaybackManager getInstance() {
        return AudioPlaybackManager.getInstance();
    }
}
