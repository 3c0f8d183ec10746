package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.shortvideoapp.module.ugc.ProgressListener;

/**
 * Plays one song file, or a part of it, with MediaPlayer: the part starts at an offset (ms) and
 * ends at an end time (ms, -1 for the end of the file). While playing it reports the position
 * (ms in the file) every 30 ms.
 */
public class AudioPlayer {

    public interface CompletionListener {
        void onCompletion();
    }

    public interface ErrorListener {
        void onError();
    }

    private static final int PROGRESS_INTERVAL_MS = 30;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener preparedListener;
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    private ProgressListener progressListener;
    private boolean looping;
    private boolean prepared;
    private boolean started;
    private int playOffset;
    private int endTime = -1;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !started) {
                return;
            }
            int position;
            try {
                position = mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                return;
            }
            if (progressListener != null) {
                progressListener.onProgressChanged(position);
            }
            if (endTime > 0 && position >= endTime) {
                onPartEnd();
                return;
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Prepares the file from startMs to its end; the prepared listener is told when it can play.
     */
    public void prepare(String path, int startMs) {
        setDataSource(path, startMs, -1);
    }

    /**
     * Prepares the part startMs..endMs (-1: to the end) of the file.
     */
    public void setDataSource(String path, int startMs, int endMs) {
        releasePlayer();
        playOffset = Math.max(0, startMs);
        endTime = endMs;
        prepared = false;
        started = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (playOffset > 0) {
                    mp.seekTo(playOffset);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPartEnd();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                started = false;
                handler.removeCallbacks(progressTask);
                if (errorListener != null) {
                    errorListener.onError();
                }
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            if (errorListener != null) {
                errorListener.onError();
            }
        }
    }

    private void onPartEnd() {
        handler.removeCallbacks(progressTask);
        if (looping && mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(playOffset);
            mediaPlayer.start();
            handler.postDelayed(progressTask, PROGRESS_INTERVAL_MS);
            return;
        }
        started = false;
        if (mediaPlayer != null && prepared) {
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException ignored) {
            }
        }
        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    public void start() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        mediaPlayer.start();
        started = true;
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void pause() {
        handler.removeCallbacks(progressTask);
        started = false;
        if (mediaPlayer != null && prepared) {
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /** Moves to a position in the file (ms). */
    public void seekTo(int positionMs) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(Math.max(0, positionMs));
        }
    }

    /** Back to the start of the part, paused. */
    public void reset() {
        pause();
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(playOffset);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Where in the file the part starts (ms). */
    public int getPlayOffset() {
        return playOffset;
    }

    public void release() {
        releasePlayer();
        preparedListener = null;
        completionListener = null;
        errorListener = null;
        progressListener = null;
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        started = false;
        prepared = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
    }
}
