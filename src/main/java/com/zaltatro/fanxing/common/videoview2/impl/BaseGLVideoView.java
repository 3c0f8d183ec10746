/*
 * Wraps an Android MediaPlayer in a GL-backed video view that plays a file path once both the path
 * and a render surface exist, and retries failed playback for a bounded time. Setting a path or
 * receiving a SurfaceTexture calls initVideo, which creates the player and queues a prepare
 * message to a private worker thread. The blocking prepare there leads to player callbacks that
 * update currentState and notify the registered listener lists. currentState records what the
 * player is doing, while targetState records what the caller asked for, so a start issued before
 * preparation is carried out in onPrepared. close queues a release message that frees the player
 * and surface and stops the worker thread.
 */
package com.zaltatro.fanxing.common.videoview2.impl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.fanxing.common.videoview2.api.IVideoView;
import com.zaltatro.fanxing.common.videoview2.api.SurfaceTextureCallback;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseGLVideoView extends VideoSurfaceView implements SurfaceTextureCallback, IVideoView {

	private static final String TAG = BaseGLVideoView.class.getSimpleName();

	private MediaPlayer mediaPlayer = null;
	private Context context;
	/**
	 * Milliseconds to seek to once the player is prepared, where zero means start from the
	 * beginning. It is set by seekTo while not playable and by error handling, and cleared after a
	 * direct seek or a new path.
	 */
	private int seekWhenPrepared;
	/**
	 * State codes set in this class are -1, 0, 1, 2, 3, 6 and 7; isInPlaybackState decides which
	 * of them allow player calls.
	 */
	private int currentState = 0;
	private int targetState = 0;
	private int videoWidth;
	private int videoHeight;
	private String videoPath;
	private int bufferPercentage;
	/**
	 * Length of the retry window in milliseconds, one minute by default; setErrorRetryTime changes
	 * it.
	 */
	private long errorRetryTime = 60 * 1000;
	/**
	 * Absolute wall-clock deadline in milliseconds for retrying, not a start time; zero means no
	 * error window is open.
	 */
	private long retryStartTime;
	private Surface surface;
	/**
	 * When false, seekTo never seeks the player directly and only stores the position.
	 */
	private boolean needResetSeekPosition = true;
	/**
	 * Set by close and never cleared, so after closing isInPlaybackState stays false.
	 */
	private boolean closed;
	/**
	 * Owned by this instance, with a handler on the worker thread that this view starts.
	 */
	private MessageHandler workerHandler;

	/**
	 * Each list is notified in insertion order; adding the same listener twice notifies it twice,
	 * and remove drops one occurrence.
	 */
	protected final List<IVideoView.OnVideoInitListener> videoInitListeners = new ArrayList<IVideoView.OnVideoInitListener>();
	protected final List<IVideoView.OnCompletionListener> completionListeners = new ArrayList<IVideoView.OnCompletionListener>();
	protected final List<IVideoView.OnPreparedListener> preparedListeners = new ArrayList<IVideoView.OnPreparedListener>();
	protected final List<IVideoView.OnErrorListener> errorListeners = new ArrayList<IVideoView.OnErrorListener>();
	protected final List<IVideoView.OnInfoListener> infoListeners = new ArrayList<IVideoView.OnInfoListener>();
	protected final List<IVideoView.OnBufferingUpdateListener> bufferingUpdateListeners = new ArrayList<IVideoView.OnBufferingUpdateListener>();
	protected final List<IVideoView.OnVideoSizeChangedListener> videoSizeChangedListeners = new ArrayList<IVideoView.OnVideoSizeChangedListener>();
	protected final List<IVideoView.OnErrorRetryListener> errorRetryListeners = new ArrayList<IVideoView.OnErrorRetryListener>();
	protected final List<IVideoView.OnSeekCompleteListener> seekCompleteListeners = new ArrayList<IVideoView.OnSeekCompleteListener>();
	protected final List<IVideoView.OnStartListener> startListeners = new ArrayList<IVideoView.OnStartListener>();
	protected final List<IVideoView.OnPauseListener> pauseListeners = new ArrayList<IVideoView.OnPauseListener>();

	public BaseGLVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * Both states start idle, the worker thread is started, and this view is registered as a
	 * SurfaceTextureCallback with SurfaceTextureDispatcher.
	 */
	private void initView() { // 启动工作线程 ； 注册事件监听器
		currentState = 0; // 空闲
		targetState = 0; // 空闲
		initWorkerThread();
		SurfaceTextureDispatcher.register((SurfaceTextureCallback) this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	private void initWorkerThread() {
		// The thread runs until the release message quits its looper; prepare and release run on
		// it, off the UI thread.
		HandlerThread handlerThread = new HandlerThread("BaseGLVideoView worker handler thread");
		handlerThread.start();
		workerHandler = new MessageHandler(handlerThread.getLooper());
	}

	private void sendMessage(int handlerMsg) {
		// workerHandler is null after close, so later messages are dropped. Pending copies are
		// removed first, so repeated requests collapse: two quick retries queue a single prepare.
		if (workerHandler != null) {
			workerHandler.removeMessages(handlerMsg);
			workerHandler.sendEmptyMessage(handlerMsg);
		}
	}

	private void initVideo() {
		// Loading needs both inputs; setVideoPath and the surface callback each call this, so
		// whichever arrives second starts loading.
		if (videoPath == null || surface == null)
			return;
		Log.d(TAG, "=== initVideo ===");
		try {
			// An existing player is reused; doPrepare resets it before loading the new path.
			if (mediaPlayer == null) {
				createMediaPlayer();
			}
			// Preparation is only queued here; the state and listener updates below do not wait
			// for it.
			sendMessage(1); // 准备
			bufferPercentage = 0;
			currentState = 1; // 初始化
			// Audio focus is requested with no change listener and given up in close.
			AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			for (IVideoView.OnVideoInitListener listener : videoInitListeners) {
				listener.onVideoInit(this);
			}
		} catch (Exception ex) {
			Log.e(TAG, "Unable to open content: " + videoPath + " error : " + ex);
			handleError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Runs on the worker thread. reset clears any earlier source so setDataSource is allowed
	 * again, and prepare blocks until the player is ready, after which its OnPrepared callback
	 * follows.
	 */
	private void doPrepare() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(videoPath);
				mediaPlayer.prepare();
			}
		} catch (Exception ex) {
			// The error is reported on the view's UI-thread queue after 300 ms. Because
			// handleError may queue another prepare, each failed attempt waits at least that long
			// before the next one.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					handleError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			}, 300L);
		}
	}

	private void createMediaPlayer() {
		// The factory getters let a subclass replace each player callback. The surface is attached
		// at creation, so the surface present at that moment is the one used.
		mediaPlayer = new MediaPlayer();
		attachListeners();
		mediaPlayer.setSurface(surface);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setScreenOnWhilePlaying(true);
	}

	private void attachListeners() {
		if (mediaPlayer != null) {
			mediaPlayer.setOnPreparedListener(getOnPreparedListener());
			mediaPlayer.setOnVideoSizeChangedListener(getOnVideoSizeChangedListener());
			mediaPlayer.setOnCompletionListener(getOnCompletionListener());
			mediaPlayer.setOnErrorListener(getOnErrorListener());
			mediaPlayer.setOnInfoListener(getOnInfoListener());
			mediaPlayer.setOnBufferingUpdateListener(getOnBufferingUpdateListener());
			mediaPlayer.setOnSeekCompleteListener(getOnSeekCompleteListener());
		}
	}

	/**
	 * close calls this before the release message runs, so no player callbacks reach listeners
	 * during or after release.
	 */
	private void detachListeners() {
		if (mediaPlayer != null) {
			mediaPlayer.setOnPreparedListener(null);
			mediaPlayer.setOnVideoSizeChangedListener(null);
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.setOnErrorListener(null);
			mediaPlayer.setOnInfoListener(null);
			mediaPlayer.setOnBufferingUpdateListener(null);
			mediaPlayer.setOnSeekCompleteListener(null);
		}
	}

	/**
	 * With the default one minute, a first error at time T opens a deadline of T+60000 and
	 * retries, and an error at T+30000 retries again. An error at T+60000 or later clears the
	 * deadline, sets the error state and calls every error listener. A successful prepare also
	 * clears the deadline.
	 */
	protected void handleError(int what, int extra) {
		Log.d(TAG, "onError --> what : " + what + " extra : " + extra);
		saveCurrentPositionOnError();
		if (shouldRetry()) {
			retry();
		} else {
			clearRetryStartTime();
			currentState = -1; // 出错
			for (IVideoView.OnErrorListener listener : errorListeners) {
				listener.onError(this, what, extra);
			}
		}
	}

	private void saveCurrentPositionOnError() {
		// getCurrentPosition returns 0 when the view is not playable, so nothing is saved while
		// retrying or before preparation. For example, failing at 5000 ms resumes at 5100 ms.
		if (mediaPlayer == null || getCurrentPosition() == 0)
			return;
		this.seekWhenPrepared = getCurrentPosition() + 100; // 加100毫秒
		Log.d(TAG, "saveCurrentPositionWhenError --> mSeekWhenPrepared : " + seekWhenPrepared);
	}

	private void clearRetryStartTime() {
		this.retryStartTime = 0l;
	}

	private boolean shouldRetry() {
		// Without a path there is nothing to reload, so the error is reported at once.
		if (videoPath == null) {
			return false;
		}
		boolean shouldRetry = true;
		if (retryStartTime == 0l) {
			retryStartTime = new Date().getTime() + errorRetryTime;
		} else {
			long currentTimeMillis = new Date().getTime();
			if (currentTimeMillis >= retryStartTime) {
				shouldRetry = false;
			}
		}
		return shouldRetry;
	}

	/**
	 * Errors from the player's release are only logged, and the field is cleared in finally, so a
	 * failed release still leaves the view idle.
	 */
	private void release(boolean cleartargetstate) {
		if (mediaPlayer != null) {
			FxLogger.log(TAG, "=== release ===  \n MediaPlayer Address : " + mediaPlayer);
			try {
				mediaPlayer.release();
			} catch (Exception ex) {
				Log.e(TAG, "release Exception : " + ex.getMessage());
			} finally {
				mediaPlayer = null;
				currentState = 0; // 空闲
				if (cleartargetstate) {
					targetState = 0; // 空闲
				}
			}
		}
	}

	/**
	 * Each getter returns a new listener object; overriding one changes how that event is handled
	 * for players created afterwards.
	 */
	protected MediaPlayer.OnVideoSizeChangedListener getOnVideoSizeChangedListener() {
		return new VideoSizeChangedListener();
	}

	protected MediaPlayer.OnPreparedListener getOnPreparedListener() {
		return new PreparedListener();
	}

	protected MediaPlayer.OnCompletionListener getOnCompletionListener() {
		return new CompletionListener();
	}

	protected MediaPlayer.OnInfoListener getOnInfoListener() {
		return new InfoListener();
	}

	protected MediaPlayer.OnErrorListener getOnErrorListener() {
		return new ErrorListener();
	}

	protected MediaPlayer.OnBufferingUpdateListener getOnBufferingUpdateListener() {
		return new BufferingUpdateListener();
	}

	protected MediaPlayer.OnSeekCompleteListener getOnSeekCompleteListener() {
		return new SeekCompleteListener();
	}

	protected class PreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.d(TAG, "==== onPrepared ===");
			currentState = 2; // 已准备
			// Clearing the deadline here means a later error opens a new full retry window.
			clearRetryStartTime();
			Log.d(TAG, "onPrepared --> mSeekWhenPrepared : " + seekWhenPrepared);
			// Resumes the position saved by seekTo or by error handling; if needResetSeekPosition
			// is false, this call only stores the value again.
			if (seekWhenPrepared != 0) {
				seekTo(seekWhenPrepared);
			}
			for (IVideoView.OnPreparedListener listener : preparedListeners) {
				listener.onPrepared(BaseGLVideoView.this);
			}
			// Playback begins only if start was requested earlier; otherwise the view stays
			// prepared.
			if (targetState == 3) { // 播放中
				start();
			}
		}
	}

	protected class CompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "==== onCompletion ===");
			currentState = 7; // 播放完成
			// Both states become completed, so a later prepare does not start playback unless
			// start is called again.
			targetState = 7; // 播放完成
			for (IVideoView.OnCompletionListener listener : completionListeners) {
				listener.onCompletion(BaseGLVideoView.this);
			}
		}
	}

	protected class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Stored so getBufferPercentage can answer between callbacks; initVideo resets it to
			// 0.
			bufferPercentage = percent;
			for (IVideoView.OnBufferingUpdateListener listener : bufferingUpdateListeners) {
				listener.onBufferingUpdate(BaseGLVideoView.this, percent);

			}
		}
	}

	protected class ErrorListener implements MediaPlayer.OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			handleError(what, extra);
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion callback.
			return true;
		}
	}

	protected class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Log.d(TAG, "onVideoSizeChanged --> width : " + width + " height : " + height);
			setVideoSize(width, height);
			for (IVideoView.OnVideoSizeChangedListener listener : videoSizeChangedListeners) {
				listener.onVideoSizeChanged(BaseGLVideoView.this, width, height);
			}
		}
	}

	protected class InfoListener implements MediaPlayer.OnInfoListener {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "onInfo --> what : " + what + " extra : " + extra);
			for (IVideoView.OnInfoListener listener : infoListeners) {
				listener.onInfo(BaseGLVideoView.this, what, extra);
			}
			return true;
		}
	}

	protected class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			Log.d(TAG, "=== onSeekComplete ===");
			for (IVideoView.OnSeekCompleteListener listener : seekCompleteListeners) {
				listener.onSeekComplete(BaseGLVideoView.this);
			}
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture) {
		// Posted to the UI thread, where the Surface wraps the texture; initVideo then starts
		// loading if a path is already set.
		post(new Runnable() {

			@Override
			public void run() {
				surface = new Surface(surfaceTexture);
				initVideo();
			}
		});
	}

	private void releaseSurface() {
		Log.d(TAG, "=== releaseSurface ===");
		// Missing or invalid surfaces are left untouched.
		if (surface != null && surface.isValid()) {
			surface.release();
			surface = null;
		}
	}

	private void setVideoSize(int width, int height) {
		videoWidth = width;
		videoHeight = height;
	}

	public void setVideoPath(String path) {
		Log.d(TAG, "setVideoPath --> path : " + path);
		videoPath = path;
		// A new path drops any pending seek, so playback starts from the beginning; layout and
		// drawing are refreshed for the new content.
		seekWhenPrepared = 0;
		initVideo();
		requestLayout();
		invalidate();
	}

	@Override
	public void start() {
		Log.d(TAG, "start --> set MediaPlayer start : " + isInPlaybackState());
		// Before preparation only targetState changes, and PreparedListener calls start again when
		// ready. Start listeners are notified in both cases.
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = 3; // 播放中
		}
		targetState = 3; // 记录用户的主观状态。此外，如果在准备好以前start了，
							// 等待onPrepared回调来start播放。
		for (IVideoView.OnStartListener listener : startListeners) {
			listener.onStart(this);
		}
	}

	@Override
	public void retry() {
		// Needs the same inputs as initVideo; the current player is reused and reset by doPrepare.
		if (videoPath == null || surface == null) {
			return;
		}
		Log.d(TAG, "retry --> do retry...");
		currentState = 6; // 重试中
		for (IVideoView.OnErrorRetryListener listener : errorRetryListeners) {
			listener.onErrorRetry(this);
		}
		sendMessage(1); // 准备
	}

	@Override
	public void close() {
		FxLogger.log(TAG, "=== close === \n MediaPlayer Address : " + mediaPlayer);
		// Marks the view unplayable at once, before the worker thread has released anything.
		closed = true;
		detachListeners();
		AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		am.abandonAudioFocus(null);
		if (workerHandler != null) {
			// Unlike sendMessage, pending messages are not removed first, so a queued prepare
			// still runs before the release. The handler reference is then dropped, so later
			// prepare requests are ignored.
			workerHandler.sendEmptyMessage(2); // 释放
			workerHandler = null;
		}
	}

	@Override
	public void seekTo(int pos) {
		Log.d(TAG, "seekTo --> pos : " + pos + " set MediaPlayer seekTo : " + (needResetSeekPosition && isInPlaybackState()));
		// Otherwise the position is kept until onPrepared; exceptions from the player's seek are
		// ignored.
		if (needResetSeekPosition && isInPlaybackState()) {
			try {
				mediaPlayer.seekTo(pos);
			} catch (Exception ex) {
			}
			seekWhenPrepared = 0;
		} else {
			seekWhenPrepared = pos;
		}
	}

	public int getCurrentState() {
		return currentState;
	}

	public int getTargetState() {
		return targetState;
	}

	// 出错、空闲、初始化、重试中以及关闭后都不可播放
	public boolean isInPlaybackState() {
		// Of the states this class sets, only prepared, playing and completed qualify.
		return (mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1 && currentState != 6 && !closed);
	}

	public int getDuration() {
		// Returns -1 when the duration is unavailable, including when the player throws.
		if (isInPlaybackState()) {
			try {
				return mediaPlayer.getDuration();
			} catch (Exception ex) {
			}
		}
		return -1;
	}

	public int getBufferPercentage() {
		// Returns the last reported value while a player exists, and 0 otherwise.
		if (mediaPlayer != null) {
			return bufferPercentage;
		}
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		// Returns 0 when not playable or when the player throws; saveCurrentPositionOnError treats
		// 0 as nothing to save.
		if (isInPlaybackState()) {
			try {
				return mediaPlayer.getCurrentPosition();
			} catch (Exception ex) {
			}
		}
		return 0;
	}

	@Override
	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	public int getVideoHeight() {
		return videoHeight;
	}

	/**
	 * Takes effect on the next error window; a deadline that is already open keeps its value.
	 */
	public void setErrorRetryTime(long errorRetryTime) {
		this.errorRetryTime = errorRetryTime;
	}

	public void setNeedResetSeekPosition(boolean needResetSeekPosition) {
		this.needResetSeekPosition = needResetSeekPosition;
	}

	@Override
	public void addVideoInitListener(IVideoView.OnVideoInitListener listener) {
		videoInitListeners.add(listener);
	}

	@Override
	public void removeVideoInitListener(IVideoView.OnVideoInitListener listener) {
		videoInitListeners.remove(listener);
	}

	@Override
	public void addCompletionListener(IVideoView.OnCompletionListener listener) {
		completionListeners.add(listener);
	}

	@Override
	public void removeCompletionListener(IVideoView.OnCompletionListener listener) {
		completionListeners.remove(listener);
	}

	@Override
	public void removePreparedListener(IVideoView.OnPreparedListener listener) {
		preparedListeners.remove(listener);
	}

	@Override
	public void removeErrorListener(IVideoView.OnErrorListener listener) {
		errorListeners.remove(listener);
	}

	@Override
	public void removeInfoListener(IVideoView.OnInfoListener listener) {
		infoListeners.remove(listener);
	}

	@Override
	public void removeBufferingUpdateListener(IVideoView.OnBufferingUpdateListener listener) {
		bufferingUpdateListeners.remove(listener);
	}

	@Override
	public void removeVideoSizeChangedListener(IVideoView.OnVideoSizeChangedListener listener) {
		videoSizeChangedListeners.remove(listener);
	}

	@Override
	public void removeErrorRetryListener(IVideoView.OnErrorRetryListener listener) {
		errorRetryListeners.remove(listener);
	}

	@Override
	public void removeSeekCompleteListener(IVideoView.OnSeekCompleteListener listener) {
		seekCompleteListeners.remove(listener);
	}

	@Override
	public void addStartListener(IVideoView.OnStartListener listener) {
		startListeners.add(listener);

	}

	@Override
	public void removePauseListener(IVideoView.OnPauseListener listener) {
		pauseListeners.remove(listener);
	}

	private class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Message codes other than 1 and 2 are ignored.
			switch (msg.what) {
			case 1: // 准备
				FxLogger.log(TAG, "handleMessage --> HANDLER_MSG_PREPARE ");
				doPrepare();
				break;
			case 2: // 释放
				FxLogger.log(TAG, "handleMessage --> HANDLER_MSG_RELEASE ");

				Thread thread = Thread.currentThread();
				FxLogger.log(TAG, "Thread name : " + thread.getName());

				// Release order is player, then surface, then any queued messages, and finally the
				// looper is quit. That ends the worker thread, so nothing posted to this handler
				// runs afterwards.
				release(true);
				releaseSurface();
				removeCallbacksAndMessages(null);
				getLooper().quit();
				break;
			default:
				break;
			}
		}
	}
}
