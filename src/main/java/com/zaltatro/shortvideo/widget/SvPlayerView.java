/*
 * Contract for a short-video player view: queries for preparation, playback, cache and top-view
 * state, a numeric id, a get/set pair for canLoadNext, and a listener for events from preparation
 * through surface teardown.
 */
package com.zaltatro.shortvideo.widget;

public interface SvPlayerView {

    interface SvPlayerListener {
        void onPrepared(SvPlayerView whatPlayer);

        void onLoadingChanged(SvPlayerView whatPlayer, boolean isLoading);

        void onFirstFrameRendered(SvPlayerView whatPlayer);

        void onSeekCompleted(SvPlayerView whatPlayer);

        void onCompleted(SvPlayerView whatPlayer);

        void onSurfaceUpdated(SvPlayerView whatPlayer);

        void onSurfaceDestroyed(SvPlayerView whatPlayer);
    }


    void startIfNeeded(boolean needStart);

    boolean canLoadNext();

    boolean isPrepared();

    boolean isTopView();

    boolean isPlaying();

    long getSVPlayerViewID();


    void setCanLoadNext(boolean autoPlayEnabled);

    /**
     * True when the source is in the video cache.
     */
    boolean isCached();
}
