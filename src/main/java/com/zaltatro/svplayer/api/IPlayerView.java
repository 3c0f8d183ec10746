package com.zaltatro.svplayer.api;

/**
 * A view that shows a player's video and reports the player's and the surface's events.
 */
public interface IPlayerView {

    void setPlayerListener(IMediaPlayerListener listener);

    void setSurfaceUpdateListener(ISurfaceUpdateListener listener);

    /** Events of the surface the video is drawn on. */
    interface ISurfaceUpdateListener {
        void onSurfaceAvailable();

        /** The player draws on a (new) surface. */
        void onSurfaceUpdate();

        void onSurfaceDestory();
    }
}
