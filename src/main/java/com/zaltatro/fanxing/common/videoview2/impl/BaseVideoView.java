/*
 * Plays a video from a path with a MediaPlayer that draws onto this TextureView's surface, tracks
 * progress in integer states, and forwards each player callback to the registered listener lists.
 * Preparation starts only when both a path (setVideoPath) and a surface
 * (onSurfaceTextureAvailable) exist; each route calls initVideo, which builds a new player and
 * calls prepareAsync. PreparedHandler applies any pending seek and starts playback if start2 was
 * called earlier, which it knows from targetState. Errors go through handleError, which saves the
 * position and re-prepares the same player until a deadline set at the first error passes, then
 * reports to the error listeners.
 */
package com.zaltatro.fanxing.common.videoview2.impl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.zaltatro.fanxing.common.videoview2.api.VideoView;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Deprecated
public class BaseVideoView extends TextureView implements TextureView.SurfaceTextureListener, VideoView {
	private static final String TAG = BaseVideoView.class.getSimpleName();
	
	private Surface surface;
	private SurfaceTexture surfaceTexture;
	
	private MediaPlayer mediaPlayer = null;
	private String videoPath;
	private int videoWidth;
	private int videoHeight;
	private int measuredWidth;
	private int measuredHeight;
	/**
	 * Last percent given by the buffering callback; initVideo sets it back to 0 for each new
	 * player.
	 */
	private int bufferPercentage; // 0 100
	// States: -1 error, 0 idle, 1 initialized, 2 prepared, 3 playing, 6 retrying, 7 completed
	private int currentState = 0;
	/**
	 * The state the caller asked for, kept apart from whether the player is ready: start2 sets 3
	 * so PreparedHandler can start later, completion sets 7, and only releasePlayer(true) resets
	 * it to 0.
	 */
	private int targetState = 0;
	
	/**
	 * Position in ms to seek to once prepared, where 0 means none; seekTo stores it when the
	 * player cannot seek yet, and saveSeekPositionOnError stores it before a retry.
	 */
	private int seekWhenPrepared;
	
	/**
	 * Wall-clock ms after which errors are no longer retried; 0 means no retry window is open. It
	 * is opened at the first error and cleared on prepare or on final failure.
	 */
	private long retryDeadline;
	/**
	 * Length of the retry window: 1 * 60 * 1000 = 60000 ms, so errors keep being retried for one
	 * minute after the first one.
	 */
	private long errorRetryTime = 1 * 60 * 1000;
	
	/**
	 * When false, seekTo never seeks the player directly and only stores the position in
	 * seekWhenPrepared.
	 */
	private boolean needResetSeekPosition = true;
	
	/**
	 * These ArrayLists are walked with for-each loops, so a callback must not add or remove a
	 * listener of the kind being notified, or the loop throws ConcurrentModificationException.
	 */
	protected final List<VideoInitListener> videoInitListeners = new ArrayList<VideoInitListener>();
	protected final List<CompletionListener> completionListeners = new ArrayList<CompletionListener>();
	protected final List<PreparedListener> preparedListeners = new ArrayList<PreparedListener>();
	protected final List<ErrorListener> errorListeners = new ArrayList<ErrorListener>();
	protected final List<InfoListener> infoListeners = new ArrayList<InfoListener>();
	protected final List<BufferingUpdateListener> bufferingUpdateListeners = new ArrayList<BufferingUpdateListener>();
	protected final List<VideoSizeChangedListener> videoSizeChangedListeners = new ArrayList<VideoSizeChangedListener>();
	protected final List<ErrorRetryListener> errorRetryListeners = new ArrayList<ErrorRetryListener>();
	protected final List<SeekCompleteListener> seekCompleteListeners = new ArrayList<SeekCompleteListener>();
	protected final List<StartListener> startListeners = new ArrayList<StartListener>();
	protected final List<PauseListener> pauseListeners = new ArrayList<PauseListener>();
	
	private Context context;

    private boolean surfaceDestroyed;

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Fills the parent's height and narrows the width to keep the video's aspect ratio when the
     * scaled width fits. Parent size comes from positive explicit layout params, else from the
     * parent's measured size, and the parent must be a ViewGroup for the cast. Example: a 1280x720
     * video in a 1080x600 parent gives 1280*600/720 = 1066 ≤ 1080, so the view is 1066x600. In a
     * 1080x1920 parent, 1280*1920/720 = 3413 > 1080, so the view stays 1080x1920.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup parentView = (ViewGroup) getParent();
        ViewGroup.LayoutParams parentLP = parentView.getLayoutParams();
        int parentWidth;
        if (parentLP.width > 0)
            parentWidth = parentLP.width;
        else
            parentWidth = parentView.getMeasuredWidth();
        int parentHeight;
        if (parentLP.height > 0)
            parentHeight = parentLP.height;
        else
            parentHeight = parentView.getMeasuredHeight();
        if (videoHeight != 0 && videoWidth != 0) {
            int tmpWidth = videoWidth * parentHeight / videoHeight;
            if (tmpWidth <= parentWidth) {
                parentWidth = tmpWidth;
            }
            measuredWidth = parentWidth;
            measuredHeight = parentHeight;
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else
            setMeasuredDimension(measuredWidth==0 ? getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec): measuredWidth,measuredHeight==0 ? getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec): measuredHeight);
    }

    /**
     * Registers this view as its own SurfaceTextureListener, so the arrival of the surface is what
     * drives initVideo.
     */
    private void initView() {
    	currentState = 0;
        targetState = 0;
        setSurfaceTextureListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }
    
    /**
     * Returns quietly until both a path and a surface exist. Any old player is released without
     * abandoning audio focus, so targetState survives and a start2 issued earlier still starts
     * playback after the new prepare.
     */
    private void initVideo() {
    	if (videoPath == null || surface == null) {
            return;
        }
    	
    	FxLogger.debug(TAG, "=== initVideo ===");

        try {
        	releasePlayer(false);
        	openVideo();
        	bufferPercentage = 0;
            currentState = 1;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Focus is requested with a null listener, so focus changes from other apps are not
            // reported to this view.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            for (VideoInitListener onVideoInitListener : videoInitListeners) {
				onVideoInitListener.onVideoInit(this);
			}
        } catch (Exception ex) {
        	FxLogger.error(TAG, "Unable to open content: " + videoPath + " error : " + ex);
        	handleError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }
    
    /**
     * Each new player gets its callbacks from the protected factory methods below, so subclasses
     * can replace them. Preparation is asynchronous, and its result arrives in PreparedHandler.
     */
    private void openVideo() throws IOException {
    	mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(getOnPreparedListener());
        mediaPlayer.setOnVideoSizeChangedListener(getOnVideoSizeChangedListener());
        mediaPlayer.setOnCompletionListener(getOnCompletionListener());
        mediaPlayer.setOnErrorListener(getOnErrorListener());
        mediaPlayer.setOnInfoListener(getOnInfoListener());
        mediaPlayer.setOnBufferingUpdateListener(getOnBufferingUpdateListener());
        mediaPlayer.setOnSeekCompleteListener(getOnSeekCompleteListener());
        mediaPlayer.setSurface(surface);
        mediaPlayer.setDataSource(videoPath);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);                
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.prepareAsync();
    }
    
    /**
     * Handles player errors and failed setup. The first error opens a retry window in shouldRetry
     * and retries, and later errors keep retrying until the window closes; then the state becomes
     * -1 and the error listeners are told. Example: with the default 60000 ms, an error at t=0
     * sets the deadline to 60000, an error at t=45000 retries, and one at t=61000 gives up and
     * clears the deadline.
     */
    protected void handleError(int what, int extra) {
    	FxLogger.debug(TAG, "onError --> what : " + what + " extra : " + extra);
    	saveSeekPositionOnError();
        if (shouldRetry()) {
        	retry();
        } else {
        	clearRetryDeadline();
        	currentState = -1;
			for (ErrorListener onErrorListener : errorListeners) {
				onErrorListener.onError(this, what, extra);
			}
        }
    }
    
    /**
     * Stores a resume point 100 ms past the current position, so 30000 ms becomes 30100. A
     * position of 0 leaves any earlier pending seek unchanged.
     */
    private void saveSeekPositionOnError() {
    	if (mediaPlayer.getCurrentPosition() != 0) {
    		seekWhenPrepared = mediaPlayer.getCurrentPosition() + 100;
        	FxLogger.debug(TAG, "saveCurrentPositionWhenError --> mSeekWhenPrepared : " + seekWhenPrepared);
    	}
    }
    
    private void clearRetryDeadline() {
    	retryDeadline = 0;
    }
    
    /**
     * Has a side effect: when no window is open, the call itself sets the deadline, so it should
     * run once per error.
     */
    private boolean shouldRetry() {
    	boolean shouldRetry = true;
    	
		if (videoPath == null) {
			shouldRetry = false;
		} else if (retryDeadline == 0) {
			retryDeadline = new Date().getTime() + errorRetryTime;
		} else if (new Date().getTime() >= retryDeadline) {
			shouldRetry = false;
		}

		return shouldRetry;
    }
    
    /**
     * With abandonFocus true this is a full release that also gives up audio focus and clears
     * targetState. With false it is a swap before reopening that keeps targetState. The finally
     * block nulls the player and sets state 0 even when release throws, and that exception is
     * swallowed.
     */
    private void releasePlayer(boolean abandonFocus) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
                if (abandonFocus) {
                	AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.abandonAudioFocus(null);
                }
            } catch (Exception ex) {
            	return;
            } finally {
                mediaPlayer = null;
                currentState = 0;
                if (abandonFocus) {
                	targetState = 0;
                }
            }
        }
    }
    
    /**
     * Layout is requested only for a non-zero size, because onMeasure needs both dimensions to
     * compute the ratio.
     */
    private void updateVideoSize(MediaPlayer mp) {
    	videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        if (videoWidth != 0 && videoHeight != 0) {
            requestLayout();
        }
    }
    
    /**
     * Clears any pending seek, so a new path starts from the beginning unless seekTo is called
     * afterwards.
     */
    public void setVideoPath(String path) {
    	FxLogger.debug(TAG, "setVideoPath --> path : " + path);
    	videoPath = path;
    	seekWhenPrepared = 0;
        initVideo();
        requestLayout();
        invalidate();
    }
    
    /**
     * Starts at once only in a playback state; otherwise it just records targetState 3 so
     * PreparedHandler starts later. Start listeners are notified in both cases, even when playback
     * has not begun yet.
     */
    @Override
    public void start2() {
    	FxLogger.debug(TAG, "start --> set MediaPlayer start : " + isInPlaybackState());
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = 3;
        }
        targetState = 3;
        for (StartListener onStartListener : startListeners) {
			onStartListener.onStart(this);
		}
    }
    
    /**
     * Reuses the existing player (reset, same path, prepareAsync); state 6 keeps isInPlaybackState
     * false meanwhile. Retry listeners are told before the reset. If any step throws, including
     * when no player exists, a full initVideo is scheduled 500 ms later, and removing the callback
     * first keeps at most one pending.
     */
    @Override
    public void retry() {
    	if (videoPath == null || surface == null) {
            return;
        }
    	
    	FxLogger.debug(TAG, "retry --> do retry...");
    	try {
        	currentState = 6;
        	for (ErrorRetryListener onErrorRetryListener : errorRetryListeners) {
        		onErrorRetryListener.onErrorRetry(this);
        	}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoPath);
        	mediaPlayer.prepareAsync();
		} catch (Exception ex) {
			FxLogger.error(TAG, "retry --> e : " + ex);
			removeCallbacks(retryRunnable);
			postDelayed(retryRunnable, 500);
		} 
    }
    
    /**
     * Rebuilds the player from scratch when a re-prepare on the old one has failed.
     */
    private Runnable retryRunnable = new Runnable() {
		
		@Override
		public void run() {
			initVideo();
		}
	};
    
    /**
     * Releases the player and surface on the calling thread, the one that starts, seeks and gets
     * the player's callbacks, so none of them can reach a released or cleared player.
     */
    @Override
    public void release() {
    	releasePlayer(true);
    	releaseSurface();
    }
    
    /**
     * Seeks the player directly only in a playback state with needResetSeekPosition true;
     * otherwise the position is kept and PreparedHandler passes it back here once state is 2.
     */
    @Override
    public void seekTo(int pos) {
    	FxLogger.debug(TAG, "seekTo --> pos : " + pos + " set MediaPlayer seekTo : " + (needResetSeekPosition && isInPlaybackState()));
        if (needResetSeekPosition && isInPlaybackState()) {
        	mediaPlayer.seekTo(pos);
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
    
    /**
     * True while a player exists and the state is prepared (2), playing (3), completed (7) or any
     * value other than error, idle, initialized and retrying.
     */
    public boolean isInPlaybackState() {
        return (mediaPlayer != null &&
                currentState != -1 &&
                currentState != 0 &&
                currentState != 1 &&
                currentState != 6);
    }
    
    /**
     * -1 means the duration is unknown because the player is not in a playback state.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            return mediaPlayer.getDuration();
        }

        return -1;
    }
    
    /**
     * 
     * @return 0~100
     */
    public int getBufferPercentage() {
    	// Reports 0 when there is no player; otherwise it returns the last value from the
    	// buffering callback.
    	if (mediaPlayer != null) {
    		return bufferPercentage;
    	}
        return 0;
    }
    
    @Override
	public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }
    
    public int getVideoWidth() {
		return videoWidth;
	}
    
    public int getVideoHeight() {
		return videoHeight;
	}

    /**
     * Affects only retry windows opened after this call; an open deadline keeps its value.
     */
    public void setErrorRetryTime(long retryTime) {
		this.errorRetryTime = retryTime;
	}
    
    public void setNeedResetSeekPosition(boolean needResetSeekPosition) {
		this.needResetSeekPosition = needResetSeekPosition;
	}
    
    @Override
	public void addVideoInitListener(VideoInitListener onVideoInitListener) {
		this.videoInitListeners.add(onVideoInitListener);
	}
    @Override
	public void removeVideoInitListener(VideoInitListener onVideoInitListener) {
		this.videoInitListeners.remove(onVideoInitListener);
	}

    @Override
    public void addCompletionListener(CompletionListener onCompletionListener) {
		this.completionListeners.add(onCompletionListener);
	}
    @Override
    public void removeCompletionListener(CompletionListener onCompletionListener) {
		this.completionListeners.remove(onCompletionListener);
	}
    
    @Override
    public void removePreparedListener(PreparedListener onPreparedListener) {
    	this.preparedListeners.remove(onPreparedListener);
    }
    
    @Override
    public void removeErrorListener(ErrorListener onErrorListener) {
    	this.errorListeners.remove(onErrorListener);
    }
    
    @Override
    public void removeInfoListener(InfoListener onInfoListener) {
    	this.infoListeners.remove(onInfoListener);
    }
    
    @Override
    public void removeBufferingUpdateListener(BufferingUpdateListener onBufferingUpdateListener) {
    	this.bufferingUpdateListeners.remove(onBufferingUpdateListener);
    }

    @Override
    public void removeVideoSizeChangedListener(VideoSizeChangedListener onVideoSizeChangedListener) {
        this.videoSizeChangedListeners.remove(onVideoSizeChangedListener);
    }
    
    @Override
    public void removeErrorRetryListener(ErrorRetryListener onErrorRetryListener) {
    	this.errorRetryListeners.remove(onErrorRetryListener);
    }
    
    @Override
    public void removeSeekCompleteListener(SeekCompleteListener onSeekCompleteListener) {
    	this.seekCompleteListeners.remove(onSeekCompleteListener);
    }
    
    @Override
    public void addStartListener(StartListener onStartListener) {
    	this.startListeners.add(onStartListener);
    }
    
    @Override
    public void removePauseListener(PauseListener onPauseListener) {
    	this.pauseListeners.remove(onPauseListener);
    }
    
    /**
     * openVideo calls each factory once for every new player, while retry keeps the handlers
     * already set on the reused player.
     */
    protected MediaPlayer.OnVideoSizeChangedListener getOnVideoSizeChangedListener() {
        return new VideoSizeChangedHandler();
    }
    
    protected MediaPlayer.OnPreparedListener getOnPreparedListener() {
        return new PreparedHandler();
    }
    
    protected MediaPlayer.OnCompletionListener getOnCompletionListener() {
        return new CompletionHandler();
    }
    
    protected MediaPlayer.OnInfoListener getOnInfoListener() {
        return new InfoHandler();
    }
    
    protected MediaPlayer.OnErrorListener getOnErrorListener() {
        return new ErrorHandler();
    }
    
    protected MediaPlayer.OnBufferingUpdateListener getOnBufferingUpdateListener() {
        return new BufferingUpdateHandler();
    }
    
    protected MediaPlayer.OnSeekCompleteListener getOnSeekCompleteListener() {
        return new SeekCompleteHandler();
    }
    
	/**
	 * On API 19+ the first SurfaceTexture and its Surface are kept. On a later call the saved
	 * texture is put back with setSurfaceTexture, so an existing player keeps drawing to the same
	 * Surface. Below 19 a new Surface is made for each texture and handed to any running player.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		FxLogger.debug(TAG, "onSurfaceTextureAvailable --> width : " + width + " height : " + height);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			FxLogger.debug(TAG, "onSurfaceTextureAvailable --> Build.VERSION.SDK_INT >= 19");
			if (this.surface == null) {
				this.surfaceTexture = surface;
				this.surface = new Surface(this.surfaceTexture);
			} else {
				setSurfaceTexture(this.surfaceTexture);
			}
			if (mediaPlayer == null) {
				initVideo();
			}
		} else {
			FxLogger.debug(TAG, "onSurfaceTextureAvailable --> Build.VERSION.SDK_INT < 19");
			this.surface = new Surface(surface);
			if (mediaPlayer == null) {
				initVideo();
			} else {
				mediaPlayer.setSurface(this.surface);
			}
		}
	}
    
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		FxLogger.debug(TAG, "onSurfaceTextureSizeChanged --> width : " + width + " height : " + height);
	}

	/**
	 * Returning true below API 19 lets TextureView release the texture itself, which is why that
	 * path builds a new Surface each time.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		FxLogger.debug(TAG, "=== onSurfaceTextureDestroyed ===");
        surfaceDestroyed = true;
		// On API 19+ the SurfaceTexture is kept and released later in releaseSurface()
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}

    /**
     * Does nothing if the surface is already null or invalid. On API 19+ it also releases the
     * saved SurfaceTexture, which is set on that path whenever the surface was created.
     */
    private void releaseSurface() {
        FxLogger.debug(TAG, "=== releaseSurface ===");

        if (surface != null && surface.isValid()) {
            surface.release();
            surface = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
    }
	
	/**
	 * Updates the stored size and requests layout before the listeners run, so they can already
	 * read getVideoWidth and getVideoHeight.
	 */
	protected class VideoSizeChangedHandler implements MediaPlayer.OnVideoSizeChangedListener {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			FxLogger.debug(TAG, "onVideoSizeChanged --> width : " + width + " height : " + height);
			updateVideoSize(mp);
			for (VideoSizeChangedListener onVideoSizeChangedListener : videoSizeChangedListeners) {
				onVideoSizeChangedListener.onVideoSizeChanged(BaseVideoView.this, width, height);
			}
		}
	}
	
	/**
	 * Order matters. State 2 comes first so seekTo and start2 see a playback state, and the retry
	 * window is cleared because recovery succeeded. Then the pending seek, then the start, and
	 * listeners last, after playback has started.
	 */
	protected class PreparedHandler implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			FxLogger.debug(TAG, "==== onPrepared ===");
			currentState = 2;
			clearRetryDeadline();
			
    		FxLogger.debug(TAG, "onPrepared --> mSeekWhenPrepared : " + seekWhenPrepared);
    		if (seekWhenPrepared != 0) {
    			seekTo(seekWhenPrepared);
    		}
			if (targetState == 3) {
				start2();
			}
			for (PreparedListener onPreparedListener : preparedListeners) {
				onPreparedListener.onPrepared(BaseVideoView.this);
			}
		}
	}
	
	/**
	 * Also sets targetState, so a later prepare, such as after a retry, does not start on its own.
	 */
	protected class CompletionHandler implements MediaPlayer.OnCompletionListener {
		@Override
    	public void onCompletion(MediaPlayer mp) {
            FxLogger.debug(TAG, "==== onCompletion ===");
            currentState = 7;
            targetState = 7;
            for (CompletionListener onCompletionListener : completionListeners) {
            	onCompletionListener.onCompletion(BaseVideoView.this);
			}
        }
	}
	
	/**
	 * Always returns true, marking every info event as handled.
	 */
	protected class InfoHandler implements MediaPlayer.OnInfoListener {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			FxLogger.debug(TAG, "onInfo --> what : " + what + " extra : " + extra);
            for (InfoListener onInfoListener : infoListeners) {
            	onInfoListener.onInfo(BaseVideoView.this, what, extra);
			}
			return true;
		}
	}
	
	/**
	 * Returning true marks the error as handled, so MediaPlayer does not also call the completion
	 * listener.
	 */
	protected class ErrorHandler implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			handleError(what, extra);
			return true;
		}
	}
	
	/**
	 * Stores the percent for getBufferPercentage before the listeners run.
	 */
	protected class BufferingUpdateHandler implements MediaPlayer.OnBufferingUpdateListener {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercentage = percent;
    		for (BufferingUpdateListener onBufferingUpdateListener : bufferingUpdateListeners) {
    			onBufferingUpdateListener.onBufferingUpdate(BaseVideoView.this, percent);
			}
		}
	}
	
	protected class SeekCompleteHandler implements MediaPlayer.OnSeekCompleteListener {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			FxLogger.debug(TAG, "=== onSeekComplete ===");
			for (SeekCompleteListener onSeekCompleteListener : seekCompleteListeners) {
				onSeekCompleteListener.onSeekComplete(BaseVideoView.this);
			}
		}
	}
}
