package com.zaltatro.shortvideoapp.module.videoedit.contract.music;

import com.zaltatro.shortvideo.common.frame.Presenter;

/**
 * Presenter of the music panel. Volumes are levels 0..10; track 0 is the clips' own sound, track 1
 * the song.
 */
public interface VideoEditPresenter extends Presenter {

    int getVolume(int track);

    void setVolume(int track, int level, boolean fromUser);

    /** The song was changed; the player is reloaded with it. */
    void onAudioChanged();

    void confirm();

    void cancel();
}
