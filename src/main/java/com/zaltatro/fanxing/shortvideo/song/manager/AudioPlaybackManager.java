package com.zaltatro.fanxing.shortvideo.song.manager;

/**
 * The music player under the name the recorder uses: getInstance is the one
 * song.player.AudioPlaybackManager.
 */
public final class AudioPlaybackManager {

    private AudioPlaybackManager() {
    }

    public static com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager getInstance() {
        return com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager.getInstance();
    }
}
