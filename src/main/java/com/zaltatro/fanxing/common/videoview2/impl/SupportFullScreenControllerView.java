/*
 * Controller base tied to a FullScreenManager: setting the manager attaches this view as its
 * listener, full-screen requests are passed on only when a manager is set, and leaving the window
 * detaches the listener.
 */
package com.zaltatro.fanxing.common.videoview2.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.fanxing.common.videoview2.api.FullScreenManager;

public abstract  class SupportFullScreenControllerView extends BaseVideoControllerView implements FullScreenManager.FullScreenListener {

	protected FullScreenManager fullScreenManager;

	public SupportFullScreenControllerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SupportFullScreenControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The manager must be non-null, because attach is called on it at once.
	 */
	public void setFullScreenManager(FullScreenManager fullScreenDelegate) {
		this.fullScreenManager = fullScreenDelegate;
		this.fullScreenManager.attach(this);
	}
	
	protected void setFullScreen(boolean isFullScreen) {
		if (fullScreenManager != null) {
			fullScreenManager.setFullScreen(isFullScreen);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (fullScreenManager != null) {
			fullScreenManager.detach(SupportFullScreenControllerView.this);
		}
	}
}
