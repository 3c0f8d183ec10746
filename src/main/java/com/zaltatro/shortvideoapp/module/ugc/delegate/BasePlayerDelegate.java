/*
 * Plays one local media file through a MediaPlayer supplied by the subclass, and loops it inside a
 * clipped range. prepareSource loads a path asynchronously, and the player counts as ready only
 * after onPrepared; start, seek and toggle do nothing until then. While the file plays, a runnable
 * on the handler polls the position every 100 ms, reports progress relative to the range and
 * restarts from the start position when the end is reached. updateRange, the lifecycle callbacks
 * and onCompletion all go through pausePlayback and startPlayback, and both of these call
 * onPlaybackStateChanged so subclasses can update their views.
 */
package com.zaltatro.shortvideoapp.module.ugc.delegate;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideoapp.common.CallStateListener;
import com.zaltatro.shortvideoapp.module.ugc.OnClippedListener;
import com.zaltatro.shortvideoapp.module.ugc.ProgressListener;

import java.io.IOException;

/**
 * 本地音视频播放delegate抽象类
 */
public abstract class BasePlayerDelegate<T> extends BaseLifecycle implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener,
                                                                             CallStateListener.CallStateCallback, OnClippedListener {
    /** 数据 */
    protected T data;
    /** 播放器 */
    private MediaPlayer mediaPlayer;
    /** 开始位置、毫秒单位 */
    protected long startPosition;
    /** 结束位置、毫秒单位 */
    protected long endPosition;
    /** 时长（裁剪后的时长）、毫秒单位 */
    private long duration;
    protected Handler handler;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    protected Drawable stopDrawable;
    protected Drawable playDrawable;
    /** 是否缓冲完毕了 */
    private boolean prepared;
    private ProgressListener progressListener;

    public BasePlayerDelegate(Activity activity, T data) {
        super(activity);
        this.data = data;
        handler = new Handler();
        // This runs inside the base constructor, so createMediaPlayer is called before the
        // subclass constructor body and its field initializers have run.
        mediaPlayer = createMediaPlayer();
    }

    protected abstract MediaPlayer createMediaPlayer();

    protected void prepareSource(String path) throws IOException{
        if (mediaPlayer != null) {
            // reset clears any earlier source so a new one can be set. prepared stays false until
            // the new onPrepared arrives, and the listeners are registered again on each call.
            mediaPlayer.reset();
            prepared = false;
            mediaPlayer.setDataSource(path);;
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once; readiness arrives later through onPrepared on this delegate.
            mediaPlayer.prepareAsync();
        }
    }

    public long getDuration() {
        // Gives the length of the whole file as the player reports it, not the clipped duration
        // field; returns 0 when there is no player.
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes from the current position; if the player is not prepared yet, only
        // onPlaybackStateChanged runs.
        startPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            prepared = false;
            // The listeners are removed before release so no further callbacks reach this
            // delegate.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
        }
        if (surface != null) {
            surface.release();
        }
        // Stops the polling runnable so it no longer reads from the released player.
        handler.removeCallbacks(progressUpdater);
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /** 重写、播放状态变化后的回调 */
    protected void onPlaybackStateChanged() { };
    /** 是否已经缓冲完毕 */
    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        // Checking prepared first means isPlaying is asked only of a player whose source has
        // finished loading.
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    protected void pausePlayback() {
        if (mediaPlayer != null && isPlaying()) {
            // Polling is cancelled before the pause so no progress tick runs while playback is
            // paused.
            handler.removeCallbacks(progressUpdater);
            mediaPlayer.pause();
        }
        // Called whether or not anything was paused, so subclasses refresh their state every time.
        onPlaybackStateChanged();
    }

    protected void startPlayback() {
        if (mediaPlayer != null && isPrepared()) {
            // Removing before posting keeps a single copy of the runnable queued, even when start
            // is called while already playing.
            handler.removeCallbacks(progressUpdater);
            mediaPlayer.start();
            handler.post(progressUpdater);
        }
        onPlaybackStateChanged();
    }

    protected void seekToStart() {
        if (isPrepared()) {
            // seekTo takes milliseconds as an int, so startPosition is narrowed here.
            mediaPlayer.seekTo((int) startPosition);
        }
    }

    protected void togglePlayback() {
        if (isPrepared() && mediaPlayer != null) {
            if (isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    @Override
    public void onCallIdle() {

    }

    @Override
    public void onCallActive() {

    }

    @Override
    public void updateRange(long start, long end, long duration, int state) {
        // Stores the new range in milliseconds and pauses. Only state 0 also seeks to the new
        // start and resumes; any other state leaves playback paused.
        this.startPosition = start;
        this.endPosition = end;
        this.duration = duration;
        pausePlayback();
        if (state == 0) {
            seekToStart();
            startPlayback();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
    }

    /**
     * 播放完成，更新按钮状态
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Loops the clip from startPosition. The progress runnable also calls this when the
        // position reaches endPosition.
        pausePlayback();
        seekToStart();
        startPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.log("SvUgcBaseDelegate", "called with: mp = " + mp + ", what = " + what + ", extra = " + extra);
        // Returning false reports the error as unhandled, so MediaPlayer goes on to call
        // onCompletion.
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d("SvUgcBaseDelegate", "onSurfaceTextureAvailable(): surface = " + surfaceTexture + ", width = " + width + ", height = " + height);
        // Any old Surface is released before a new one is made.
        if (surface != null) {
            surface.release();
        }
        this.surfaceTexture = surfaceTexture;
        // The Surface wraps the view's texture and is handed to the player, so video frames are
        // drawn into the TextureView.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.log("SvUgcBaseDelegate", "called with: surface = " + surface + ", width = " + width + ", height = " + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.log("SvUgcBaseDelegate", "called with: surface = " + surface);
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (mediaPlayer != null) {
                // Once the player stops, the runnable removes itself and is not posted again;
                // startPlayback posts it anew.
                if (!mediaPlayer.isPlaying()) {
                    handler.removeCallbacks(this);
                } else {
                    long position = mediaPlayer.getCurrentPosition();
                    // An endPosition of 0 or less means there is no end limit, so only the file's
                    // natural end triggers onCompletion.
                    if (position >= endPosition && endPosition > 0) {
                        onCompletion(mediaPlayer);
                    } else {
                        // Reposts itself every 100 ms; removing first keeps only one copy pending.
                        handler.removeCallbacks(this);
                        handler.postDelayed(this, 100);
                    }
                    ProgressListener listener = getProgressListener();
                    if (listener != null && duration > 0) {
                        // Progress is the share of the clipped duration played since
                        // startPosition. Example: start 1000, duration 5000 and position 3500 give
                        // (3500 - 1000) / 5000 = 0.5.
                        float progress = (position - startPosition) * 1f / (duration);
                        listener.onProgress(progress);
                    }
                }
            }
        }
    };
}
