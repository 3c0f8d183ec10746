package com.zaltatro.shortvideoapp.module.distinguishsong.ui;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * What the edit screen hears from the "is this the song in your video?" tip.
 */
public interface DistinguishListener {

    /** The user picked another song for the video. */
    void onDistinguishResult(AudioEntity audioEntity);

    /** The user confirmed the recognised song (the session's TrackSongEntity). */
    void onTrackSongSelected();

    /** The user said the recognised song is wrong. */
    void onDistinguishFailed();
}
