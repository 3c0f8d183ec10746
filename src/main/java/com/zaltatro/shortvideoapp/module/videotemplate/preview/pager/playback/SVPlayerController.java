package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * PlayerController over an SVPlayerView. While playing it reports frame progress (state 9)
 * every 50 ms.
 */
public class SVPlayerController implements PlayerController<String, SVPlayerView> {

    private static final int PROGRESS_INTERVAL_MS = 50;

    protected final SVPlayerView playerView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StateListener stateListener;
    private String source;
    private boolean cacheEnabled;
    private boolean looping;
    private boolean playWhenReady;
    private boolean started;
    private boolean prepared;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                notifyState(STATE_PROGRESS);
            }
            if (started) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public SVPlayerController(SVPlayerView playerView) {
        this.playerView = playerView;
        playerView.setPlayerListener(new PlayerStateDispatcher() {
            @Override
            public void onPrepared(IVideoPlayer player) {
                prepared = true;
                notifyState(STATE_PREPARED);
                if (playWhenReady) {
                    start();
                }
            }

            @Override
            public void onCompletion(IVideoPlayer player) {
                notifyState(STATE_COMPLETED);
                if (looping) {
                    SVPlayerController.this.playerView.seekTo(0);
                    SVPlayerController.this.playerView.startPlay();
                }
            }

            @Override
            public void onSeekComplete(IVideoPlayer player) {
                notifyState(SVPlayerController.STATE_SEEK_COMPLETE);
            }

            @Override
            public boolean onError(IVideoPlayer player, int what, int extra) {
                stopProgress();
                notifyState(STATE_ERROR);
                return true;
            }

            @Override
            public void onBufferingStart(IVideoPlayer player, int mediaType, int bufferType) {
                notifyState(STATE_BUFFERING);
            }

            @Override
            public void onBufferingEnd(IVideoPlayer player, int mediaType) {
                notifyState(STATE_BUFFERED);
            }

            @Override
            public void onFirstFrameRender(IVideoPlayer player) {
                notifyState(STATE_RENDERING);
            }

            @Override
            public void onStopped(IVideoPlayer player) {
                stopProgress();
            }
        });
    }

    private void notifyState(final int state) {
        if (stateListener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            stateListener.onStateChange(state);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onStateChange(state);
                    }
                }
            });
        }
    }

    private void stopProgress() {
        handler.removeCallbacks(progressTask);
    }

    @Override
    public SVPlayerView getView() {
        return playerView;
    }

    @Override
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void setDataSource(String source) {
        this.source = source;
        started = false;
        prepared = false;
        if (TextUtils.isEmpty(source)) {
            return;
        }
        String path = cacheEnabled && source.startsWith("http") ? MediaDownload.getProxyPath(source) : source;
        DataSource dataSource = new DataSource();
        dataSource.setPath(path);
        playerView.setDataSource(playerView.getContext(), dataSource);
    }

    @Override
    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void prepare() {
        prepareAsync();
    }

    @Override
    public void prepareAsync() {
        if (!TextUtils.isEmpty(source)) {
            playerView.prepareAsync();
        }
    }

    @Override
    public void start() {
        playerView.startPlay();
        started = true;
        stopProgress();
        handler.post(progressTask);
        notifyState(STATE_STARTED);
    }

    @Override
    public void pause() {
        playerView.pausePlay();
    }

    @Override
    public void stop() {
        started = false;
        prepared = false;
        stopProgress();
        playerView.stopPlay();
    }

    /** Stops and loads the same source again, ready to play from the start. */
    @Override
    public void reset() {
        stop();
        if (!TextUtils.isEmpty(source)) {
            setDataSource(source);
            prepareAsync();
        }
    }

    @Override
    public void release() {
        stop();
        stateListener = null;
        source = null;
    }

    @Override
    public void seekTo(int positionMs) {
        playerView.seekTo(Math.max(0, positionMs));
    }

    @Override
    public boolean isPlaying() {
        return playerView.isPlaying();
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public long getCurrentPosition() {
        return playerView.getPlayPositionMs();
    }

    @Override
    public String toString() {
        return "SVPlayerController{source=" + source + ", started=" + started + ", prepared=" + prepared + "}";
    }
}
