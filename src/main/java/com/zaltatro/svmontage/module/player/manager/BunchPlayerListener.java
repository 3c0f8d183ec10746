/*
 * Implements IMediaPlayerListener with empty bodies for every callback, so a subclass can override
 * only the events it needs. All methods do nothing, and onError returns false.
 */
package com.zaltatro.svmontage.module.player.manager;

import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;

public class BunchPlayerListener implements IMediaPlayerListener {

    @Override
    public void onBufferingStart(IVideoPlayer player, int viewId, int percent) {

    }

    @Override
    public void onBufferingEnd(IVideoPlayer player, int percent) {

    }

    @Override
    public void onBufferingUpdate(IVideoPlayer player, int percent) {

    }

    @Override
    public void onCompletion(IVideoPlayer player) {

    }

    @Override
    public boolean onError(IVideoPlayer player, int viewId, int errCode) {
        // false is what a subclass inherits for errors unless it overrides onError.
        return false;
    }

    @Override
    public void onPrepared(IVideoPlayer player) {

    }

    @Override
    public void onFirstFrameRender(IVideoPlayer player) {

    }

    @Override
    public void onSeekComplete(IVideoPlayer player) {

    }

    @Override
    public void onStopped(IVideoPlayer player) {

    }

    @Override
    public void onFirstFrameDemux(IVideoPlayer player) {

    }

    @Override
    public void onInfo(IVideoPlayer player, int arg, int extra) {

    }
}
