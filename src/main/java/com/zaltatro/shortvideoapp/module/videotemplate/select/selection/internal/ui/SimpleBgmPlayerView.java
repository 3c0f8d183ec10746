/*
 * Plays one video clip between startOffset and endOffset, in ms, where a negative end means the
 * whole clip. It shows a seek bar, a play button, elapsed and total time labels, and a first-frame
 * image. It keeps a separate audio track in step by posting MaterialPreviewAudioEvent (play/pause)
 * and MaterialPreviewAudioSeekEvent (position) on EventBus; SelectedMaterialPreviewActivity
 * applies these events to its AudioPlayer. SvPlayerController reports player states to
 * onStateChange, and each state is handled in a posted Runnable that updates the playing and
 * seeking flags, the loading and retry views, and the seek bar through progressUpdater. Seek-bar
 * values are relative to startOffset, while player positions are absolute. prepareBgm (or
 * setVideoSource or setDataSource) must run before playback, and release runs when the view leaves
 * the window.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.imageloader.SimpleImageLoadListener;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ImageSize;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.player.report.VideoViewResizer;
import com.zaltatro.shortvideoapp.module.player.ui.SVResizeImageView;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback.PlaybackController;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback.PlayerController;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback.SvPlayerController;
import com.zaltatro.svplayer.api.SVPlayerView;

import de.greenrobot.event.EventBus;

public class SimpleBgmPlayerView extends FrameLayout implements PlaybackController.StateListener {
    private SVResizeImageView firstFrameView;
    private SVPlayerView playerView;
    private SeekBar seekBar;
    private ImageView playButton;
    private PlaybackController<String, SVPlayerView> player;
    private String dataPath;
    private TextView durationText;
    private View smallLoading;
    private View retryLayout;
    private PlaybackController.StateListener stateListener;
    /**
     * Absolute player positions in ms that bound the clip. An endOffset below 0 means no end
     * limit, so the clip plays to its natural end.
     */
    private int startOffset;
    private int endOffset = -1;
    /**
     * Set true on STATE_PREPARED and false on STATE_BUFFERING. isPaused returns its negation, so
     * togglePlayPause does nothing until preparation. It also decides whether startPlayer and
     * STATE_STARTED tell the audio to play.
     */
    private boolean playing;


    public SimpleBgmPlayerView(Context context) {
        this(context, null);
    }

    public SimpleBgmPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleBgmPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.dk_bgm_player_layout, this);
        // Replaces any layout params from inflation with match-parent in both directions.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playerView = (SVPlayerView) findViewById(R.id.sfv);
        firstFrameView = (SVResizeImageView) findViewById(R.id.iv_first_frame);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        playButton = (ImageView) findViewById(R.id.iv_play_button);
        durationText = (TextView) findViewById(R.id.tv_duration);
        smallLoading = findViewById(R.id.sv_small_loading);
        retryLayout = findViewById(R.id.ll_retry);
        curDurationText = (TextView) findViewById(R.id.tv_cur_duration);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        // Tapping the video surface does the same as the play button.
        playerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        player = new SvPlayerController(playerView);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.debug("SimplePlayerView", "SeekBarChange onProgressChanged " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops STATE_PROGRESS from moving the bar while the user drags it.
                // STATE_SEEK_COMPLETE clears the flag again.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    int seekBarProgress = seekBar.getProgress();
                    // Example: startOffset 2000, endOffset 8000, progress 3000 gives a video seek
                    // to 5000 and an audio seek to bgmStartTime+3000. With progress 6500, the
                    // target 8500 is past the end, so seekTo rewinds instead, and no seek event is
                    // posted here because resetToFirstFrame posts its own.
                    playCompleted = false;
                    seekTo(startOffset + seekBarProgress);
                    if (endOffset < 0 || startOffset + seekBarProgress < endOffset) {
                        postSeekEvent(seekBarProgress);
                    }
                    Logger.debug("SimplePlayerView", "SeekBarChange onStopTrackingTouch " + seekBarProgress);
                }
            }
        });
    }

    private void togglePlayPause() {
        // The play event is not posted here: startPlayer posts it when the clip is prepared, and
        // STATE_STARTED posts it again.
        if (!isPaused()) {
            if (!isPlayerPlaying()) {
                startPlayer();
            } else {
                pausePlayer();
                EventBus.getDefault().post(new MaterialPreviewAudioEvent(false));

            }
        }
    }

    private void seekTo(int seekPosition) {
        if (player != null) {
            try {
                // A target at or past endOffset rewinds to the first frame instead of seeking. An
                // IllegalStateException from the player is printed and otherwise ignored.
                if (endOffset >= 0 && seekPosition >= endOffset) {
                    resetToFirstFrame();
                } else {
                    player.seekTo(seekPosition);
                    seekBar.setProgress(seekPosition - startOffset);
                    updateCurDuration(seekPosition);
                    Logger.debug("SimplePlayerView", " seekTo " + seekPosition);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Audio position in ms that lines up with the clip's startOffset. It is added to seek-bar
     * progress in every audio seek event, and it is the rewind target for the audio.
     */
    private int bgmStartTime;

    private void postSeekEvent(int seek) {
        EventBus.getDefault().post(new MaterialPreviewAudioSeekEvent(bgmStartTime + seek));
    }


    private TextView curDurationText;
    private boolean seeking = false;

    /**
     * Read once at construction. It sets the size of the first-frame image load and the box that
     * image is fitted into.
     */
    int[] screenSize = ScreenUtils.getScreenSize(AppGlobal.getApplication());

    /**
     * Last whole second written to curDurationText, so the label is rewritten only when the second
     * changes.
     */
    int lastSecond = 0;

    /**
     * Example: startOffset 2000 and offset 5300 give d=3300 and seconds=3. If lastSecond was 2,
     * the label shows 3500 ms, the same 200 ms that setDuration adds. The label is skipped while
     * it has zero width (not laid out yet) or is missing.
     */
    private void updateCurDuration(final int offset) {
        final int d = offset - startOffset;
        int seconds = d / 1000;
        if (!(curDurationText == null || lastSecond == seconds) && curDurationText.getWidth() != 0) {
            lastSecond = seconds;
            curDurationText.post(new Runnable() {
                @Override
                public void run() {
                    if (curDurationText != null) {
                        curDurationText.setText(DateTimeUtil.formatDuration(d + 200, false));
                    }
                }
            });
        }
    }

    /**
     * Reads the player position and raises any value below startOffset to startOffset. At or past
     * endOffset it rewinds to the first frame; otherwise it moves the bar and the label. It is
     * posted on STATE_PROGRESS and STATE_RENDERING, and removed on completion and on detach.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int curPlayPosition = 0;
            if (player != null) {
                curPlayPosition = (int) player.getCurrentPosition();
            }
            if (curPlayPosition < startOffset) {
                curPlayPosition = startOffset;
            }
            Logger.info("STATE_RENDER_UPDATE " + curPlayPosition);
            if (endOffset >= 0 && curPlayPosition >= endOffset) {
                resetToFirstFrame();
            } else {
                setProgress(curPlayPosition);
            }
        }
    };

    /**
     * True from STATE_COMPLETED until the next startPlayer call or the next seek-bar release, and
     * blocks progress updates in the meantime.
     */
    boolean playCompleted = false;

    /**
     * Any exception from the player counts as not playing, so the callers never see it.
     */
    public boolean isPlayerPlaying() {
        try {
            if (player != null) {
                return player.isPlaying();
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setVideoRotation(double rotation, int videoWidth, int videoHeight) {
        int[] screenSize = ScreenUtils.getScreenSize(AppGlobal.getApplication());
        int realHeight = videoHeight;
        int realWidth = videoWidth;
        // A 90 or 270 degree rotation swaps width and height, so the view is sized for the upright
        // frame.
        if (rotation == 90.0D || rotation == 270.0D) {
            realWidth = videoHeight;
            realHeight = videoWidth;
        }

        VideoViewResizer videoViewResizer = new VideoViewResizer();
        videoViewResizer.layoutVideo(playerView, 4, screenSize[0], screenSize[1], realWidth, realHeight);
    }

    /**
     * Stores the range, clears the seeking flag, subscribes this view to state changes and
     * prepares the player asynchronously without auto-start. Nothing plays until startPlayer runs,
     * and STATE_PREPARED then moves the player to a nonzero startOffset.
     */
    public void prepareBgm(String path, int start, int end) {
        this.dataPath = path;
        this.startOffset = start;
        this.endOffset = end;
        seeking = false;
        player.setCacheEnabled(true);
        player.setStateListener(this);
        player.setPlayWhenReady(false);
        preparePlayer();
    }

    /**
     * Only stores the audio start. The value is used in the next seek or rewind event, and it
     * stays 0 if this is never called.
     */
    public void setBgmDataSource(int startTime) {
        bgmStartTime = startTime;
    }

    public void setDataSource(String dataPath) {
        prepareBgm(dataPath, 0, -1);
    }

    public void setUpFirstFrame(String url) {
        if (firstFrameView != null) {
            if (!TextUtils.isEmpty(url)) {
                // The image is loaded at half the screen size. The url is stored as the view's tag
                // so that a late result for an older url fails the tag check below and is dropped.
                ImageSize imageSize = new ImageSize(this.screenSize[0] / 2, this.screenSize[1] / 2);
                firstFrameView.setTag(url);
                AppGlobal
                        .getImageLoader()
                        .displayImage(
                                url,
                                firstFrameView,
                                imageSize.getWidth(),
                                imageSize.getHeight(), R.drawable.fx_pub_empty_background, new SimpleImageLoadListener() {
                                    @Override
                                    public void onLoadingComplete(final String imageUri, View view,
                                                                  final Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        firstFrameView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (firstFrameView != null
                                                        && firstFrameView.getTag() != null
                                                        && firstFrameView.getTag().equals(imageUri)) {
                                                    // Fits the view to the bitmap's own size within the
                                                    // screen before showing it.
                                                    firstFrameView.fitToContainer(4,
                                                            screenSize[0], screenSize[1],
                                                            loadedImage.getWidth(),
                                                            loadedImage.getHeight());
                                                    firstFrameView.setImageBitmap(loadedImage);
                                                }
                                            }
                                        });
                                    }
                                });
            } else {
                ImageLoader.loadUrlImage(firstFrameView, url, R.drawable.fx_pub_empty_background, false);
            }
        }
    }

    public void setFirstFrameVisible(final boolean isShow) {
        if (firstFrameView == null) {
            return;
        }
        // isShown is false when any ancestor is hidden as well, so this early return compares
        // overall visibility and not only this view's flag.
        if (firstFrameView.isShown() == isShow) {
            return;
        }
        firstFrameView.post(new Runnable() {
            public void run() {
                if (firstFrameView != null) {
                    firstFrameView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
    }

    public SVPlayerView getPlayerView() {
        return playerView;
    }

    /**
     * The seek bar's max is the raw duration, matching progress measured from startOffset. The
     * label adds 200 ms and has a floor of 1000 ms: for example, 450 shows as 1000 ms and 5000 as
     * 5200 ms. The field keeps the raw value because it is stored before the parameter is changed.
     */
    public void setDuration(long durationMs) {
        if (this.durationText != null) {
            this.durationMs = durationMs;
            seekBar.setMax((int) durationMs);
            durationMs += 200L;
            if (durationMs < 1000L) {
                durationMs = 1000L;
            }
            this.durationText.setText(DateTimeUtil.formatDuration(durationMs, false));
        }
    }

    private synchronized void preparePlayer() {
        player.setDataSource(dataPath);
        player.prepareAsync();
    }


    private long durationMs;


    /**
     * Rewinds the audio to bgmStartTime and pauses it if the clip is not prepared yet, then starts
     * the video from its current position. The video itself is not rewound here.
     */
    public void stopPlayback() {
        EventBus.getDefault().post(new MaterialPreviewAudioSeekEvent(bgmStartTime));
        if (!playing) {
            EventBus.getDefault().post(new MaterialPreviewAudioEvent(false));
        }
        startPlayer();
    }


    public void pausePlayback() {
        pausePlayer();
    }

    /** Sizes the video view for the clip's rotation and size. */
    public void setVideoInfo(double rotation, int videoWidth, int videoHeight) {
        setVideoRotation(rotation, videoWidth, videoHeight);
    }

    /** Prepares the clip to play between start and end (ms; end -1 for the whole clip). */
    public void setVideoSource(String path, int start, int end) {
        prepareBgm(path, start, end);
    }

    /** Starts playback from the audio's start (see stopPlayback). */
    public void play() {
        stopPlayback();
    }

    public void pause() {
        pausePlayer();
    }

    /** Continues where the playback was paused. */
    public void resume() {
        startPlayer();
    }

    /**
     * Clears playCompleted and does nothing more if the player is already playing, though the icon
     * still switches to the playing image. The audio play event is posted only once the clip is
     * prepared. Exceptions are printed and otherwise ignored.
     */
    private void startPlayer() {
        playCompleted = false;
        try {
            if (player == null || isPlayerPlaying()) {
                return;
            }
            player.setPlayWhenReady(true);
            player.start();
            if (playing) {
                EventBus.getDefault().post(new MaterialPreviewAudioEvent(true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updatePlayIcon(true);
    }

    /**
     * The icon switches to the play image even when the player was not playing.
     */
    private void pausePlayer() {
        try {
            if (isPlayerPlaying()) {
                player.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updatePlayIcon(false);
    }

    public void updatePlayIcon(boolean playingStatus) {
        if (playButton != null) {
            if (playingStatus) {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.dk_edit_icon_stop));
            } else {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.dk_edit_icon_play));
            }
        }
    }

    /**
     * Turns off auto-start, resets the player and returns the bar to zero, which is startOffset in
     * relative terms.
     */
    public void resetPlayer() {
        try {
            if (player != null) {
                player.setPlayWhenReady(false);
                player.reset();
                setProgress(startOffset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updatePlayIcon(false);
    }

    /**
     * Order of steps: move the video and the bar to startOffset, pause the video, then rewind the
     * audio to bgmStartTime and pause it, so both tracks stop at the start together.
     */
    public void resetToFirstFrame() {
        Logger.debug("SimplePlayerView", " resetToFirst ");
        seekTo(startOffset);
        player.pause();
        setProgress(startOffset);
        EventBus.getDefault().post(new MaterialPreviewAudioSeekEvent(bgmStartTime));
        EventBus.getDefault().post(new MaterialPreviewAudioEvent(false));
        updatePlayIcon(false);
    }

    /**
     * Converts an absolute position to a bar value. Example: progress 5300 with startOffset 2000
     * puts the bar at 3300.
     */
    private void setProgress(int progress) {
        final int d = (progress - startOffset);
        Logger.debug("SimplePlayerView", " Progress =" + progress + "  d =" + d);

        updateCurDuration(progress);
        seekBar.setProgress(d);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removed before release so that no queued update reads the player after it is released.
        this.removeCallbacks(progressUpdater);
        release();
    }

    public void release() {
        // Resets before releasing so the bar and the icon return to their start state.
        resetPlayer();
        if (player != null) {
            player.release();
        }
    }


    public boolean isPaused() {
        return !playing;
    }

    @Override
    public boolean onStateChange(final int newState) {
        Logger.info("onStateChange  --> " + newState);
        // All handling runs in a Runnable posted to this view, so UI changes happen on the view's
        // thread whichever thread reports the state.
        post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStateChange(newState);
                }
                switch (newState) {
                    case PlayerController.STATE_BUFFERING:
                        // Shows the first frame and the spinner while loading. playing=false makes
                        // taps on the play button do nothing until preparation.
                        setFirstFrameVisible(true);
                        playing = false;
                        smallLoading.setVisibility(View.VISIBLE);
                        break;
                    case PlayerController.STATE_PREPARED:
                        playing = true;
                        // Moves to the clip's start, because prepareBgm does not seek when it
                        // prepares.
                        if (startOffset != 0) {
                            seekTo(startOffset);
                        }
                        if (playerView != null) {
                            playerView.setVolume(-5f);
                        }
                        smallLoading.setVisibility(View.INVISIBLE);
                        retryLayout.setVisibility(View.INVISIBLE);

                        break;
                    case PlayerController.STATE_PROGRESS:
                        // Skipped during a drag, while the player is not playing and after
                        // completion, so the bar is not moved under the user or after the rewind.
                        if (!seeking && isPlayerPlaying() && !playCompleted) {
                            post(progressUpdater);
                        }
                        break;
                    case PlayerController.STATE_RENDERING:
                        // Hides the first-frame image once video frames are drawn.
                        setFirstFrameVisible(false);
                        post(progressUpdater);
                        break;
                    // 完成后自动进行seek到初始点，并且不播放了。
                    case PlayerController.STATE_COMPLETED:
                        playCompleted = true;
                        removeCallbacks(progressUpdater);
                        // Posted once more so the rewind runs after this Runnable has finished.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                resetToFirstFrame();
                            }
                        });
                        break;
                    case PlayerController.STATE_ERROR:
                        // Pauses the audio, shows the retry view (a tap on it calls stopPlayback)
                        // and a toast, then resets the player.
                        EventBus.getDefault().post(new MaterialPreviewAudioEvent(false));
                        smallLoading.setVisibility(View.INVISIBLE);
                        retryLayout.setVisibility(View.VISIBLE);
                        retryLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                stopPlayback();
                            }
                        });
                        ToastUtils2.makeTextToast(AppGlobal.getApplication(), "不支持该视频播放~");
                        resetPlayer();
                        break;
                    case PlayerController.STATE_SEEK_COMPLETE:
                        seeking = false;
                        break;
                    case PlayerController.STATE_STARTED:
                        Logger.info("STATE_START_PLAY " + player.toString());
                        // The audio play event is sent only when the clip has reached
                        // STATE_PREPARED.
                        if (playing) {
                            EventBus.getDefault().post(new MaterialPreviewAudioEvent(true));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return false;
    }

}
