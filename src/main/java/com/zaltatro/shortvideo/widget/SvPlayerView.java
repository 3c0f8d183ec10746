package com.zaltatro.shortvideo.widget;

/**
 * Each listener callback receives the reporting player, so one listener can serve several players.
 */
public interface SvPlayerView {

    interface SvPlayerListener {
        void onPlayerAttached(SvPlayerView whatPlayer);

        void onPlayerStateChanged(SvPlayerView whatPlayer, boolean isDetach);

        void onPlayerStart(SvPlayerView whatPlayer);

        void onPlayerPause(SvPlayerView whatPlayer);

        void onPlayerComplete(SvPlayerView whatPlayer);

        void onPlayerError(SvPlayerView whatPlayer);

        void onPlayerRelease(SvPlayerView whatPlayer);
    }


    void setPaused(boolean b);

    boolean isPlaying();

    boolean isPrepared();

    boolean isCompleted();

    boolean isReleased();

    long getSVPlayerViewID();


    void setCanLoadNext(boolean autoPlayEnabled);
}
