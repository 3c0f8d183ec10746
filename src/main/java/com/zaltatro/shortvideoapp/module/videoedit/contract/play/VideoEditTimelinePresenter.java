package com.zaltatro.shortvideoapp.module.videoedit.contract.play;

import com.zaltatro.shortvideo.common.frame.Presenter;

/**
 * Presenter of the edit page's preview player: the player reports its state here and the other
 * presenters ask it about playback.
 */
public interface VideoEditTimelinePresenter extends Presenter {

    void onPlayStateChanged(boolean isPlaying);

    void onPlayProgressChanged(long playTime);

    /** Progress of the looper that plays one clip's range. */
    void onFrameProgressChanged(long playTime);

    void onPlayFragmentChanged(int curIndex);

    boolean isPlaying();

    boolean isPrepared();

    boolean isLooping();

    int getCurrentPosition();

    void setAccompany(String accompanyPath, int volume);

    void setAccompanyVolume(int volume);

    boolean hasAccompany();
}
