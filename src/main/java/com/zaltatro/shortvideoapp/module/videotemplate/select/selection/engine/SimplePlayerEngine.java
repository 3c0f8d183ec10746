/*
 * Plays a local video file through MediaPlayer onto the TextureView of its inflated layout, with a
 * play/pause button, a seek bar, and elapsed and total time labels, optionally limited to a start
 * and end position in ms. A source is stored by setDataSourceRange and loaded either by a posted
 * runnable or by play(), but a player is built only once the TextureView surface exists.
 * startPlayback runs a Timer that reads the position every 20 ms into setProgress. setProgress
 * moves the seek bar, updates the label once per second, and jumps back to the start offset once
 * the end offset is passed. When the surface is destroyed, the player is released and
 * resumeOnSurface makes the next surface reload the source and start.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放
 */
public class SimplePlayerEngine extends FrameLayout {

    /**
     * Null when no source is loaded. It is created in loadDataSource and released and cleared by
     * stopPlayback or by a failed load.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture. It is null until the texture is available and again
     * after it is destroyed, and loadDataSource builds no player while it is null.
     */
    private Surface surface;

    /**
     * Position in ms where playback starts after prepare, and where resetToFirst and stopPlayback
     * put the seek bar.
     */
    private int startOffset;

    /**
     * End of the play range in ms; -1 means play to the end of the file.
     */
    private int endOffset = -1;

    private SeekBar seekBar;
    private TextureView textureView;
    private ImageView playButton;
    /**
     * Set by play() and cleared by stopPlayback. onPrepared starts playback only while it is still
     * set.
     */
    boolean playRequested = false;
    private boolean paused;
    /**
     * One Timer per playback run. startPlayback cancels the previous one before scheduling a new
     * one, so only one Timer polls the position.
     */
    private Timer timer;
    private TimerTask timerTask;
    private TextView durationText;
    private TextView currentDurationText;
    /**
     * True from the start of a seek bar drag until the player reports the seek complete. The timer
     * skips progress updates meanwhile, so the thumb is not pulled back under the finger.
     */
    private boolean seeking = false;
    /**
     * Whole second last written to the elapsed label, so the label is reposted once per second
     * rather than on every 20 ms tick.
     */
    int lastSecond = 0;

    private long durationMs;
    private String dataPath;
    /**
     * Set when the surface goes away while a player exists, so onSurfaceTextureAvailable reloads
     * the source and starts playback again.
     */
    boolean resumeOnSurface = false;
    /**
     * Set when a new data source is given and cleared once it is loaded, so the posted load
     * does not reload a source that play() has already loaded.
     */
    private boolean loadPending;

    public SimplePlayerEngine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public SimplePlayerEngine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化视图
     *
     * @param context
     */
    private void initViews(Context context) {
        inflate(context, R.layout.dk_simple_player_layout, this);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        textureView = (TextureView) findViewById(R.id.sfv);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        playButton = (ImageView) findViewById(R.id.iv_play_button);
        durationText = (TextView) findViewById(R.id.tv_duration);
        currentDurationText = (TextView) findViewById(R.id.tv_cur_duration);
        // The button stays disabled until a surface exists, since loadDataSource creates no player
        // without one.
        playButton.setEnabled(false);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlaying()) {
                    play();
                } else {
                    pause();
                }
            }
        });

        // Tapping the video toggles play and pause exactly as the button does.
        textureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlaying()) {
                    play();
                } else {
                    pause();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    // Progress is in ms, because onPrepared sets the bar's max to the player's
                    // duration.
                    int seekPosition = seekBar.getProgress();
                    Logger.log("SimplePlayerView", "SeekBarChange onStopTrackingTouch " + seekPosition);
                    seekTo(seekPosition);
                }
            }
        });
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // MediaPlayer renders into a Surface, so the texture is wrapped here and reused by
                // every later load until it is destroyed.
                SimplePlayerEngine.this.surface = new Surface(surface);
                playButton.setEnabled(true);
                // Runs only after a surface was destroyed while a player existed: the source is
                // reloaded and playback is attempted again.
                if (resumeOnSurface) {
                    loadDataSource();
                    startPlayback();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player is stopped and released before the surface it draws into is released.
                if (mediaPlayer != null) {
                    resumeOnSurface = true;
                    stopPlayback();
                }
                if (SimplePlayerEngine.this.surface != null) {
                    SimplePlayerEngine.this.surface.release();
                    SimplePlayerEngine.this.surface = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    private void seekTo(int seekPosition) {
        if (mediaPlayer != null) {
            try {
                Logger.log("SimplePlayerView", " seekTo " + seekPosition);
                // Seeking in a state the player does not allow throws IllegalStateException, which
                // is logged and ignored.
                mediaPlayer.seekTo(seekPosition);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断当前是否播放
     *
     * @return
     */
    public boolean isPlaying() {
        // Any exception from the player is reported as not playing.
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 区间播放 sLimit eLimit
     *
     * @param path
     * @param sLimit
     * @param eLimit
     */
    public void setDataSourceRange(String path, int sLimit, int eLimit) {
        dataPath = path;
        startOffset = sLimit;
        endOffset = eLimit;
        loadPending = true;
        // Loading is posted rather than done now. If play() runs first, it loads the source and
        // clears loadPending, so this runnable then does nothing; for example, setDataSource(path)
        // followed at once by play() loads the file only once, inside play().
        post(new Runnable() {
            @Override
            public void run() {
                if (loadPending) {
                    loadDataSource();
                }
            }
        });
    }

    /**
     * 设置播放路径
     *
     * @param path
     */
    public void setDataSource(String path) {
        // An end offset of -1 means there is no end limit.
        setDataSourceRange(path, 0, -1);
    }

    /**
     * 设置时长
     *
     * @param durationMs
     */
    public void setDuration(long durationMs) {
        // Only the total-time label and the field are updated; the seek bar's range comes from the
        // player in onPrepared.
        if (durationText != null) {
            this.durationMs = durationMs;
            durationText.setText(DateTimeUtil.formatDuration(durationMs, false));
        }
    }

    /**
     * 加载播放文件
     */
    private synchronized void loadDataSource() {
        // Cleared first, so a pending posted load is skipped even when this load fails.
        loadPending = false;
        if (dataPath == null) {
            Toast.makeText(getContext(), "文件路径不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(dataPath);
        if (!file.exists()) {
            Toast.makeText(getContext(), "文件路径不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Any previous player is released before a new one is built. If one existed, this also
            // clears playRequested.
            stopPlayback();
            Logger.print("surface =" + surface + "loadDataSource " + dataPath);

            // Without a surface nothing is created and mediaPlayer stays null, so a later play()
            // calls this method again.
            if (surface != null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(dataPath);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playButton.setEnabled(true);
                        // At the end of the file the player is paused back at the start offset
                        // rather than released.
                        resetToFirst();
                    }
                });
                mediaPlayer.setSurface(surface);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The seek bar works in ms from 0 to the file's duration, so positions and
                        // offsets can be set on it directly.
                        seekBar.setMax(mediaPlayer.getDuration());
                        seekBar.setProgress(startOffset);
                        seekTo(startOffset);

                        // After prepare, playback stays stopped at the start offset unless play()
                        // asked for it.
                        if (playRequested) {
                            startPlayback();
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        ToastUtils2.makeTextToast(AppGlobal.getApplication(), "不支持该视频播放~");
                        // A playback error releases the player, so the next play() loads the
                        // source again.
                        stopPlayback();
                        return false;
                    }
                });
                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        seeking = false;
                    }
                });
                // Synchronous prepare blocks the calling thread until the file is ready; failures
                // land in the catch below.
                mediaPlayer.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The half-built player is released and cleared, so play() retries the load instead of
            // starting a broken player.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            ToastUtils2.makeTextToast(AppGlobal.getApplication(), "不支持该视频播放~");
        }
    }

    /**
     * 设置播放
     */
    public void play() {
        playRequested = true;
        // A new source set by setDataSourceRange but not yet loaded takes priority over resuming
        // the current player.
        if (mediaPlayer == null || loadPending) {
            loadDataSource();
        } else {
            startPlayback();
        }
    }

    /**
     * 开始播放
     */
    public void startPlayback() {
        try {
            // Returns early when there is no player or playback is already running, so a running
            // playback does not get a second Timer.
            if (mediaPlayer == null || isPlaying()) {
                return;
            }
            mediaPlayer.start();
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        if (!seeking) {
                            try {
                                int time = mediaPlayer.getCurrentPosition();
                                setProgress(time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            // Polls every 20 ms with no initial delay, on the Timer's own thread. setProgress
            // posts the label text to the UI thread.
            timer.schedule(timerTask, 0, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when starting failed, so the icon matches the real player state.
        updatePlayButton();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        try {
            if (isPlaying()) {
                // Only a running player is paused. The Timer is not cancelled and keeps writing
                // the same position.
                mediaPlayer.pause();
                paused = true;
                playButton.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        updatePlayButton();
    }

    /**
     * 更新播放按钮
     */
    public void updatePlayButton() {
        boolean isPlaying = false;
        try {
            isPlaying = isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isPlaying) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.dk_edit_icon_stop));

        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.dk_edit_icon_play));
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        paused = false;
        try {
            if (mediaPlayer != null) {

                // The polling Timer is cancelled before the player is released.
                if (timer != null) {
                    timer.cancel();
                }
                playRequested = false;
                mediaPlayer.stop();
                // The surface is detached before release so the next player can use it.
                mediaPlayer.setSurface(null);
                mediaPlayer.release();
                mediaPlayer = null;
                // Moves the seek bar and the label back to the start offset for the next load.
                setProgress(startOffset);
                playButton.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        updatePlayButton();
    }

    /**
     * 重置到最开始
     */
    public void resetToFirst() {
        try {
            Logger.log("SimplePlayerView", " resetToFirst ");
            if (mediaPlayer != null) {
                // Called on completion and once the position passes endOffset. The timer is
                // cancelled so the bar stays at the start, and the player is kept paused so play()
                // resumes through startPlayback without reloading.
                paused = true;
                if (timer != null) {
                    timer.cancel();
                }
                seekTo(startOffset);
                mediaPlayer.pause();
                setProgress(startOffset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updatePlayButton();
    }

    /**
     * 设置进度
     *
     * @param durationMs
     */
    private void setProgress(int durationMs) {
        Logger.log("SimplePlayerView", " Progress =" + durationMs);
        // Past a set end offset the reset is posted, because this usually runs on the Timer
        // thread. For example, with endOffset 5000 a tick at 5020 ms posts resetToFirst instead of
        // moving the bar.
        if (endOffset != -1 && durationMs > endOffset) {
            post(new Runnable() {
                @Override
                public void run() {
                    resetToFirst();
                }
            });
        } else {
            // Whole seconds, for example 2999 ms gives 2. The label changes only when the second
            // changes, and only once the label has been laid out with a width.
            int i = durationMs / 1000;
            if (currentDurationText != null && lastSecond != i && currentDurationText.getWidth() != 0) {
                lastSecond = i;
                currentDurationText.post(new Runnable() {
                    @Override
                    public void run() {
                        currentDurationText.setText(DateTimeUtil.formatDuration(durationMs, false));
                    }
                });

            }
            seekBar.setProgress(durationMs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the player and cancels its timer when the view leaves the window.
        stopPlayback();
    }
}
