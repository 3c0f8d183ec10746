/*
 * Plays one source path on an SVPlayerView with a seek bar, a play/pause button and elapsed/total
 * time labels, looping and optionally limited to a millisecond range that begins at startOffset.
 * Callers pass the source through setDataSource or setDataSourceRange, which register this view as
 * the controller's state listener and prepare without starting; setDuration fills the total label
 * and the seek bar maximum. Player state callbacks drive the rest: on prepare it seeks to the
 * range start, rendering and progress events post progressUpdater to move the bar and label, and
 * reaching endOffset or completion rewinds and pauses. Seek bar progress is kept relative to
 * startOffset while player positions are absolute.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.player.report.VideoViewResizer;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback.PlayerController;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback.SVPlayerController;
import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * 简单视频播放控件
 */
public class SimplePlayerView extends FrameLayout implements PlayerController.StateListener {

	private SVPlayerView playerView;
	private PlayerController<String, SVPlayerView> player;
	private SeekBar seekBar;
	private ImageView playButton;
	private TextView durationText;
	private TextView curDurationText;
	private String sourcePath;
	/**
	 * Start of the playback range in milliseconds of the source; the seek bar and the elapsed
	 * label both count from here.
	 */
	private int startOffset;
	/**
	 * Absolute end position of the range; progressUpdater rewinds once the player position reaches
	 * it.
	 */
	private int endOffset = -1;
	/**
	 * Applied to playerView only when the player reports prepared, so setVolume takes effect on
	 * the next prepare.
	 */
	private int volume = 5;
	/**
	 * True from the start of a drag until the player reports seek complete; while set, progress
	 * events post no updates so the thumb is not moved under the finger.
	 */
	private boolean seeking = false;
	private long durationMs;
	/**
	 * Whole second last written to the elapsed label; updateTimeLabel posts no text while the
	 * second is unchanged.
	 */
	int lastDisplayedSecond = 0;

	public SimplePlayerView(Context context) {
		this(context, null);
	}

	public SimplePlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimplePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Inflates the layout into this frame and wires both the button and the video surface to
	 * toggle play/pause; the controller is created here, so player is non-null from construction
	 * on.
	 */
	private void initView(Context context) {
		inflate(context, R.layout.dk_simple_player_layout, this);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		playerView = (SVPlayerView) findViewById(R.id.sfv);
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		playButton = (ImageView) findViewById(R.id.iv_play_button);
		durationText = (TextView) findViewById(R.id.tv_duration);
		curDurationText = (TextView) findViewById(R.id.tv_cur_duration);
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
		playerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPlaying()) {
					play();
				} else {
					pause();
				}
			}
		});
		player = new SVPlayerController(playerView);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Logger.logWithTag("SimplePlayerView", "SeekBarChange onProgressChanged " + progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (player != null) {
					int seekBarProgress = seekBar.getProgress();
					resetPending = false;
					seekTo(startOffset + seekBarProgress);
					Logger.logWithTag("SimplePlayerView", "SeekBarChange onStopTrackingTouch " + seekBarProgress);
				}
			}
		});
	}

	/**
	 * Takes an absolute position; if the player throws IllegalStateException the stack trace is
	 * printed and the bar and label keep their old values.
	 */
	private void seekTo(int seekPosition) {
		if (player != null) {
			try {
				player.seekTo(seekPosition);
				seekBar.setProgress(seekPosition - startOffset);
				updateTimeLabel(seekPosition);
				Logger.logWithTag("SimplePlayerView", " seekTo " + seekPosition);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows time elapsed since startOffset: with startOffset 1000 and position 4500, offset is
	 * 3500 and seconds 3, and the posted text formats 3700 (offset plus 200 ms, the same padding
	 * setDuration adds).
	 */
	private void updateTimeLabel(final int duration) {
		final int offset = duration - startOffset;
		int seconds = offset / 1000;
		if (curDurationText != null) {
			if (lastDisplayedSecond != seconds) {
				// Returning before storing the second means a later call retries once the label
				// has been laid out.
				if (curDurationText.getWidth() == 0) {
					return;
				}
				lastDisplayedSecond = seconds;
				curDurationText.post(new Runnable() {
					@Override
					public void run() {
						if (curDurationText != null) {
							int showDuration = offset + 200;
							curDurationText.setText(DateTimeUtil.formatDuration(showDuration, false));
						}
					}
				});

			}
		}
	}

	/**
	 * Reports false when the controller throws as well as when it is absent.
	 */
	public boolean isPlaying() {
		try {
			if (player != null) {
				return player.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Range fields are set before prepare because the prepared callback reads startOffset;
	 * play-when-ready false keeps playback from starting on its own.
	 */
	public void setDataSourceRange(String path, int start, int end) {
		this.sourcePath = path;
		this.startOffset = start;
		this.endOffset = end;
		seeking = false;
		player.setLooping(true);
		player.setStateListener(this);
		player.setPlayWhenReady(false);
		prepare();
	}

	/**
	 * Whole file: starts at 0, and -1 disables the end check.
	 */
	public void setDataSource(String path) {
		setDataSourceRange(path, 0, -1);
	}

	/**
	 * Rotation of 90 or 270 swaps the sides, so a 1920x1080 stream rotated 90 is laid out as
	 * 1080x1920 against the physical screen size.
	 */
	public void setVideoSize(double rotation, int width, int height) {
		int[] physicalSS = ScreenUtils.getPhysicalScreenSize(AppGlobal.getApplication());
		int realWidth = width;
		int realHeight = height;
		if (rotation == 90 || rotation == 270) {
			realWidth = height;
			realHeight = width;
		}
		VideoViewResizer videoViewReizer = new VideoViewResizer();
		videoViewReizer.layoutVideo(playerView, 1, physicalSS[0], physicalSS[1], realWidth, realHeight);
	}

	public SVPlayerView getPlayerView() {
		return playerView;
	}

	/**
	 * Seek bar maximum takes the duration in ms; the label shows duration plus 200 with a floor of
	 * 1000, so 300 ms displays as 1000 and 5000 as 5200; nothing happens when the total label was
	 * not found.
	 */
	public void setDuration(long durationMs) {
		if (durationText != null) {
			this.durationMs = durationMs;
			seekBar.setMax((int) durationMs);
			long showDuration = durationMs + 200;
			if (showDuration < 1000) {
				showDuration = 1000;
			}
			durationText.setText(DateTimeUtil.formatDuration(showDuration, false));
		}
	}

	private synchronized void prepare() {
		player.setDataSource(sourcePath);
		player.prepare();
	}

	public void play() {
		startPlayer();
	}

	/**
	 * Clears resetPending so progress events update the bar again; when already playing it returns
	 * before touching the button, while an exception from start is printed and the icon still
	 * switches to stop.
	 */
	public void startPlayer() {
		resetPending = false;
		try {
			if (player == null || isPlaying()) {
				return;
			}
			player.setPlayWhenReady(true);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updatePlayButton(true);
	}

	public void pause() {
		try {
			player.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updatePlayButton(false);
	}

	/**
	 * true shows the stop icon for running playback, false the play icon.
	 */
	public void updatePlayButton(boolean isPlay) {
		if (playButton != null) {
			if (isPlay) {
				playButton.setImageDrawable(getResources().getDrawable(R.drawable.dk_edit_icon_stop));
			} else {
				playButton.setImageDrawable(getResources().getDrawable(R.drawable.dk_edit_icon_play));
			}
		}
	}

	/**
	 * Play-when-ready is turned off before stopping, then bar and label return to the range start.
	 */
	public void stop() {
		try {
			if (player != null) {
				player.setPlayWhenReady(false);
				player.stop();
				setProgress(startOffset);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		updatePlayButton(false);
	}

	/**
	 * Rewinds to the range start, pauses and resets bar and label; reached from progressUpdater at
	 * endOffset and from the completion callback.
	 */
	public void resetToFirst() {
		Logger.logWithTag("SimplePlayerView", " resetToFirst ");
		seekTo(startOffset);
		player.pause();
		setProgress(startOffset);
		updatePlayButton(false);
	}

	/**
	 * Takes an absolute position; the bar receives it minus startOffset.
	 */
	private void setProgress(int durationMs) {
		int d = durationMs - startOffset;
		Logger.logWithTag("SimplePlayerView", " Progress =" + durationMs + "  d =" + d);
		updateTimeLabel(durationMs);
		seekBar.setProgress(d);
	}

	/**
	 * Reads the player position, raises it to at least startOffset, then rewinds or shows it; with
	 * range 1000–6000, position 500 is shown as 1000 (bar 0) and 6100 triggers resetToFirst.
	 */
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			int seekPosition = 0;
			if (player != null) {
				seekPosition = (int) player.getCurrentPosition();
			}
			if (seekPosition < startOffset) {
				seekPosition = startOffset;
			}
			Logger.log("STATE_RENDER_UPDATE " + seekPosition);
			// endOffset 为 -1 时播放到结尾
			if (endOffset >= 0 && seekPosition >= endOffset) {
				resetToFirst();
			} else {
				setProgress(seekPosition);
			}
		}
	};
	/**
	 * Set on completion and cleared by startPlayer or a user seek; while set, progress events post
	 * no updates, so a late position cannot overwrite the rewind.
	 */
	boolean resetPending = false;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The queued updater is removed before release so it cannot read a released player.
		removeCallbacks(progressUpdater);
		releasePlayer();
	}

	private void releasePlayer() {
		stop();
		if (player != null) {
			player.release();
		}
	}

	@Override
	public boolean onStateChange(int state) {
		Logger.log("onStateChange  --> " + state);
		switch (state) {
			case PlayerController.STATE_PREPARED: {
				// 准备完成
				if (playerView != null) {
					playerView.setVolume(volume);
				}
				if (!player.isStarted()) {//未调用过start时：seek、start、pause
					seekTo(startOffset);
					player.start();
					player.pause();
				} else if (startOffset != 0) {
					seekTo(startOffset);
				}
				break;
			}
			case PlayerController.STATE_RENDERING: {
				// The first rendered frame refreshes bar and label once.
				post(progressUpdater);
				break;
			}
			case PlayerController.STATE_SEEK_COMPLETE:
				// 拖动结束
				seeking = false;
				break;
			case PlayerController.STATE_PROGRESS: {
				// 渲染进度更新
				if (!seeking && isPlaying() && !resetPending) {
					// Posts only while playing, not dragging and with no completion rewind
					// pending.
					post(progressUpdater);
				}
				break;
			}
			case PlayerController.STATE_COMPLETED: {
				// 播放完成
				resetPending = true;
				// Any queued updater is dropped before posting the rewind so a stale position
				// cannot land after it.
				removeCallbacks(progressUpdater);
				post(new Runnable() {
					@Override
					public void run() {
						resetToFirst();
					}
				});
				break;
			}
			case PlayerController.STATE_ERROR: {
				// 播放出错
				ToastUtils2.makeTextToast(AppGlobal.getApplication(), "不支持该视频播放~");
				// The stop is posted onto this view's queue and runs after the toast call returns.
				post(new Runnable() {
					@Override
					public void run() {
						stop();
					}
				});
				break;
			}
			default:
				break;
		}
		return false;
	}

	/**
	 * Only stored; applied on the next prepared callback.
	 */
	public void setVolume(int volume) {
		this.volume = volume;
	}
}
