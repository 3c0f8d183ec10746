/*
 * Base FrameLayout for playback controls that implements IVideoController with empty callbacks, so
 * subclasses override only the events they need. onError and onInfo return false by default. When
 * the view leaves the window, it unregisters itself from each of the eleven listener lists of the
 * attached IVideoView, casting itself to each listener type. videoView is not assigned here; while
 * it is null, detaching runs only the FrameLayout behaviour.
 */
package com.zaltatro.fanxing.common.videoview2.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.fanxing.common.videoview2.api.IVideoController;
import com.zaltatro.fanxing.common.videoview2.api.IVideoView;

public class BaseVideoControllerView extends FrameLayout implements IVideoController {

	protected IVideoView videoView;
	protected Context context;

	public BaseVideoControllerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseVideoControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (videoView != null) {
			videoView.removeVideoInitListener((IVideoView.OnVideoInitListener) this);
			videoView.removeBufferingUpdateListener((IVideoView.OnBufferingUpdateListener) this);
			videoView.removeCompletionListener((IVideoView.OnCompletionListener) this);
			videoView.removeErrorListener((IVideoView.OnErrorListener) this);
			videoView.removeErrorRetryListener((IVideoView.OnErrorRetryListener) this);
			videoView.removeInfoListener((IVideoView.OnInfoListener) this);
			videoView.removePreparedListener((IVideoView.OnPreparedListener) this);
			videoView.removeSeekCompleteListener((IVideoView.OnSeekCompleteListener) this);
			videoView.removeVideoSizeChangedListener((IVideoView.OnVideoSizeChangedListener) this);
			videoView.removeStartListener((IVideoView.OnStartListener) this);
			videoView.removePauseListener((IVideoView.OnPauseListener) this);
		}
	}

	@Override
	public void onVideoInit(IVideoView videoView) {

	}

	@Override
	public void onCompletion(IVideoView videoView) {

	}

	@Override
	public void onBufferingUpdate(IVideoView videoView, int percent) {

	}

	@Override
	public boolean onError(IVideoView videoView, int what, int extra) {
		return false;
	}

	@Override
	public boolean onInfo(IVideoView videoView, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(IVideoView videoView) {

	}

	@Override
	public void onVideoSizeChanged(IVideoView videoView, int width, int height) {

	}

	@Override
	public void onErrorRetry(IVideoView videoView) {

	}

	@Override
	public void onSeekComplete(IVideoView videoView) {

	}

	@Override
	public void onStart(IVideoView videoView) {

	}
}
