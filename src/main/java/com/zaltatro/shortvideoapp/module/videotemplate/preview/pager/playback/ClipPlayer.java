package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a template's finished video (with its own sound) in a loop on a TextureView, once the
 * page is selected and in the foreground and the user has not paused it.
 */
public class ClipPlayer extends BasePlayer<String, TextureView> {

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String source;
    private boolean prepared;
    private boolean selected;
    private boolean userPaused;

    public ClipPlayer(TextureView playerView) {
        super(playerView);
        playerView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                surface = new Surface(surfaceTexture);
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(surface);
                } else if (shouldPlay()) {
                    preparePlayer();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                releasePlayer();
                if (surface != null) {
                    surface.release();
                }
                surface = null;
                setState(STATE_STOPPED);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    private boolean shouldPlay() {
        return attached && selected && !userPaused && !TextUtils.isEmpty(source);
    }

    @Override
    public void init() {
        releasePlayer();
    }

    @Override
    public void setData(String data) {
        if (TextUtils.equals(source, data)) {
            return;
        }
        releasePlayer();
        source = data;
        setState(STATE_NEW_DATA);
    }

    private void preparePlayer() {
        releasePlayer();
        if (TextUtils.isEmpty(source) || surface == null) {
            return;
        }
        setState(STATE_LOADING);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(false);
        mediaPlayer.setSurface(surface);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                setState(STATE_READY);
                if (shouldPlay()) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    setState(STATE_RENDERING);
                }
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_LOOP_END);
                if (shouldPlay()) {
                    mp.seekTo(0);
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                releasePlayer();
                setState(STATE_ERROR);
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            setState(STATE_ERROR);
        }
    }

    @Override
    public void play() {
        if (!shouldPlay()) {
            return;
        }
        if (mediaPlayer == null) {
            preparePlayer();
        } else if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && prepared) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public void stop() {
        releasePlayer();
        setState(STATE_STOPPED);
    }

    @Override
    public void release() {
        releasePlayer();
        source = null;
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnInfoListener(null);
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
    }

    @Override
    public void seekTo(int position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(Math.max(0, position));
        }
    }

    @Override
    public void restart() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(0);
            if (shouldPlay()) {
                mediaPlayer.start();
            }
        } else {
            play();
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public long getPlayTime() {
        try {
            return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public void setUserPaused(boolean paused) {
        this.userPaused = paused;
        if (paused) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            play();
        } else {
            stop();
        }
    }
}
