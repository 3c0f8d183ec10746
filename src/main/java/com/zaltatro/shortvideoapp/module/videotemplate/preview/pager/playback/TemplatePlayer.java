package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback;

import android.text.TextUtils;

import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * Plays one video in an SVPlayerView through the cache proxy and reports the player's states
 * (see PlayerStateDispatcher) to one listener. It can start by itself once prepared and can loop.
 */
public class TemplatePlayer {

    private final SVPlayerView playerView;
    private final PlayerStateDispatcher dispatcher = new PlayerStateDispatcher();
    private boolean autoPlay;
    private boolean looping;
    private int displayMode = 4;
    private String path;

    public TemplatePlayer(SVPlayerView playerView) {
        this.playerView = playerView;
        playerView.setPlayerListener(new PlayerStateDispatcher() {
            @Override
            public void dispatch(int state) {
                onPlayerState(state);
            }
        });
    }

    private void onPlayerState(int state) {
        if (state == PlayerStateDispatcher.STATE_PREPARED && autoPlay) {
            playerView.startPlay();
        } else if (state == PlayerStateDispatcher.STATE_COMPLETED && looping) {
            playerView.seekTo(0);
            playerView.startPlay();
        }
        dispatcher.dispatch(state);
    }

    /** How the video is fitted into the view (an SVPlayerView scale mode). */
    public void setDisplayMode(int mode) {
        this.displayMode = mode;
        if (playerView.getWidth() > 0 && playerView.getHeight() > 0) {
            playerView.setContainerDimen(mode, playerView.getWidth(), playerView.getHeight());
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setStateListener(PlayerStateDispatcher.OnStateChangeListener listener) {
        dispatcher.setListener(listener);
    }

    public void setDataSource(String path) {
        this.path = path;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String source = path.startsWith("http") ? MediaDownload.getProxyPath(path) : path;
        DataSource dataSource = new DataSource();
        dataSource.setPath(source);
        playerView.setDataSource(playerView.getContext(), dataSource);
        if (playerView.getWidth() > 0 && playerView.getHeight() > 0) {
            playerView.setContainerDimen(displayMode, playerView.getWidth(), playerView.getHeight());
        }
    }

    public String getDataSource() {
        return path;
    }

    public void prepareAndPlay() {
        playerView.prepareAsync();
    }

    public void start() {
        playerView.startPlay();
        dispatcher.dispatch(PlayerStateDispatcher.STATE_PLAYING);
    }

    public void pause() {
        playerView.pausePlay();
    }

    public void stop() {
        playerView.stopPlay();
    }

    public void seekTo(int positionMs) {
        playerView.seekTo(positionMs);
    }

    public boolean isPlaying() {
        return playerView.isPlaying();
    }

    public long getCurrentPosition() {
        return playerView.getPlayPositionMs();
    }

    public long getDuration() {
        return playerView.getDuration();
    }
}
