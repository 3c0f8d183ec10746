package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback;

import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;

/**
 * Turns the svplayer callbacks of one player into numbered states for a listener:
 * 1 buffering, 2 buffered, 3 prepared, 4 error or stopped, 5 first frame shown, 6 seek done,
 * 7 completed, 9 playing.
 */
public class PlayerStateDispatcher implements IMediaPlayerListener {

    public static final int STATE_BUFFERING = 1;
    public static final int STATE_BUFFERED = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_RENDERING = 5;
    public static final int STATE_SEEK_COMPLETE = 6;
    public static final int STATE_COMPLETED = 7;
    public static final int STATE_PLAYING = 9;

    public interface OnStateChangeListener {
        /** @return true when the listener handled the state */
        boolean onStateChanged(int state);
    }

    private OnStateChangeListener listener;

    public void setListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void dispatch(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onPrepared(IVideoPlayer player) {
        dispatch(STATE_PREPARED);
    }

    @Override
    public void onCompletion(IVideoPlayer player) {
        dispatch(STATE_COMPLETED);
    }

    @Override
    public void onSeekComplete(IVideoPlayer player) {
        dispatch(STATE_SEEK_COMPLETE);
    }

    @Override
    public boolean onError(IVideoPlayer player, int what, int extra) {
        dispatch(STATE_STOPPED);
        return true;
    }

    @Override
    public void onInfo(IVideoPlayer player, int what, int extra) {
    }

    @Override
    public void onBufferingStart(IVideoPlayer player, int mediaType, int bufferType) {
        dispatch(STATE_BUFFERING);
    }

    @Override
    public void onBufferingEnd(IVideoPlayer player, int mediaType) {
        dispatch(STATE_BUFFERED);
    }

    @Override
    public void onBufferingUpdate(IVideoPlayer player, int percent) {
    }

    @Override
    public void onFirstFrameRender(IVideoPlayer player) {
        dispatch(STATE_RENDERING);
    }

    @Override
    public void onStopped(IVideoPlayer player) {
        dispatch(STATE_STOPPED);
    }

    @Override
    public void onFirstFrameDemux(IVideoPlayer player) {
    }
}
