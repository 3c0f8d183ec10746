/*
 * Lists the operations a bunch-video player controller offers. Callers drive playback through
 * start, pause, seek and release, attach and detach the wrapped player views, and bind an
 * IVideoPlayer whose events come back through the onPlayer callbacks.
 */
package com.zaltatro.svmontage.module.player.manager;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.svmontage.module.player.widget.BunchPlayerViewWrapper;
import com.zaltatro.svplayer.IVideoPlayer;

public interface BunchPlayerController {

    void start();

    void setPlayMode(int whichScreen);

    void onFragmentChanged(int currentIndex, int oldIndex);

    void updateSegment(int currentIndex, OpusInfo segment);

    /**
     * pageIndex says which bunch the seek position applies to.
     */
    void seekToTime(long progress, int pageIndex);

    void pause();

    void release();

    void attachView(BunchPlayerViewWrapper view);

    void detachView(BunchPlayerViewWrapper view);

    void onViewChanged(BunchPlayerViewWrapper view);

    void bindPlayer(IVideoPlayer player);

    /**
     * Every player callback carries the player and a viewId, so one controller can tell which
     * bound view an event came from.
     */
    void onPlayerPrepared(IVideoPlayer player, int viewId);

    void onPlayerProgress(IVideoPlayer player, int current, int viewId);

    void onPlayerStateChanged(IVideoPlayer player, boolean playWhenReady, int viewId);

    void onPlayerStopped(IVideoPlayer player, int viewId);

    void onPlayerError(IVideoPlayer player, int viewId);

    void onPlayerSeekComplete(IVideoPlayer player, int viewId);

    void onPlayerBuffering(IVideoPlayer player, int viewId);

    void onPlayerFirstFrame(IVideoPlayer player, int viewId);
}
