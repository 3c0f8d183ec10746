/*
 * Runs a menu that hides itself after a timeout, and a loading indicator, from video view events.
 * Subclasses do the drawing in onMenuShown, onMenuHidden, onLoadingShown and onLoadingHidden.
 * Showing the menu posts a delayed hide message to a handler that holds the controller only
 * through a WeakReference, so a pending message does not keep the view reachable. Loading is shown
 * on init, buffering start and retry, and hidden on buffering end, rendering start, seek
 * completion, completion and error.
 */
package com.zaltatro.fanxing.common.videoview2.impl;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.zaltatro.fanxing.common.videoview2.api.VideoView;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.lang.ref.WeakReference;

public abstract  class SupportMenuControllerView extends SupportFullScreenControllerView {
	private static final String TAG = SupportMenuControllerView.class.getSimpleName();
	
	private static class MenuHandler extends Handler {
		static final int MSG_HIDE_MENU = 1000;

		final WeakReference<SupportMenuControllerView> controllerRef;

		MenuHandler(SupportMenuControllerView controller) {
			controllerRef = new WeakReference<SupportMenuControllerView>(controller);
		}

		@Override
		public void handleMessage(Message msg) {
			SupportMenuControllerView controller = controllerRef.get();
			if (controller != null) {
				controller.handleMenuMessage(msg);
			}
		}
	}

	/**
	 * Starts true, so the first hideMenu after construction does call onMenuHidden.
	 */
	protected boolean menuVisible;
	/**
	 * Makes onLoadingShown and onLoadingHidden fire only when loading actually changes, not on
	 * repeated calls.
	 */
	protected boolean loading;

	/**
	 * Default auto-hide delay in ms; a timeout of 0 keeps the menu shown until hideMenu is called.
	 */
	protected long showMenuTimeOut = 4000;

	protected Handler handler;
	
	public SupportMenuControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.menuVisible = true;
		handler = new MenuHandler(SupportMenuControllerView.this);
	}

	public SupportMenuControllerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void showMenu() {
		showMenuWithTimeout(showMenuTimeOut);
	}

	/**
	 * Each call cancels any pending hide, so the timer restarts. Example: two calls 3000 ms apart
	 * with 4000 ms hide the menu 7000 ms after the first. onMenuShown runs every time, even when
	 * the menu is already visible.
	 */
	public void showMenuWithTimeout(long timeout) {
		FxLogger.debug(TAG, "==== showMenu ===  timeout : " + timeout);
		menuVisible = true;
		handler.removeMessages(MenuHandler.MSG_HIDE_MENU);
		if (timeout != 0) {
			Message msg = handler.obtainMessage(MenuHandler.MSG_HIDE_MENU);
			handler.removeMessages(MenuHandler.MSG_HIDE_MENU);
			handler.sendMessageDelayed(msg, timeout);
		}
		onMenuShown(timeout);
	}
	
	protected abstract void onMenuShown(long timeout);
	
	public void hideMenu() {
		if (menuVisible) {
			FxLogger.debug(TAG, "==== hideMenu ===");
			menuVisible = false;
			onMenuHidden();
		}
	}
	
	protected abstract void onMenuHidden();

	public void showLoading() {
		showLoadingIndicator();
	}
	
	protected void showLoadingIndicator() {
		if (!loading) {
			FxLogger.debug(TAG, "==== showLoading ===");
			loading = true;
			onLoadingShown();
		}
	}
	
	protected abstract void onLoadingShown();
	
	public void hideLoading() {
		if (loading) {
			FxLogger.debug(TAG, "==== hideLoading ===");
			loading = false;
			onLoadingHidden();
		}
	}
	
	protected abstract void onLoadingHidden();
	
	protected void handleMenuMessage(Message msg) {
		switch (msg.what) {
		case MenuHandler.MSG_HIDE_MENU:
			hideMenu();
			break;
		default:
			break;
		}
	}
	
	public void setShowMenuTimeOut(long showMenuTimeOut) {
		this.showMenuTimeOut = showMenuTimeOut;
	}
	
	@Override
	public void onVideoInit(VideoView videoView) {
		showMenu();
		showLoading();
	}
	
	@Override
	public void onPrepared(VideoView videoView) {
		Log.d(TAG, "onPrepared --> removeMessages");
		// Loading is hidden at prepare only on API 14 and below; newer versions wait for the
		// buffering-end or rendering-start info in onInfo.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			hideLoading();
		}
		showMenu();
	}
	
	@Override
	public boolean onInfo(VideoView videoView, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			showLoading();
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			hideLoading();
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			hideLoading();
			break;
		}
		// Returns true whatever the info code.
		return true;
	}
	
	@Override
	public void onErrorRetry(VideoView videoView) {
		showLoading();
	}
	
	@Override
	public void onStart(VideoView videoView) {
		
	}
	
	@Override
	public void onCompletion(VideoView videoView) {
		hideLoading();
		showMenu();
	}
	
	@Override
	public boolean onError(VideoView videoView, int what, int extra) {
		hideLoading();
		return true;
	}
	
	@Override
	public void onSeekComplete(VideoView videoView) {
		hideLoading();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
