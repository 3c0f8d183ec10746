/*
 * Error overlay that stays hidden until the video view reports an error, then shows itself with a
 * toast chosen by network connectivity. Touching it while connected retries, requests playback and
 * hides it again. Without a connection a touch only repeats the no-network toast, and the overlay
 * stays visible.
 */
package com.zaltatro.fanxing.common.videoview2.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.fanxing.common.videoview2.api.VideoView;
import com.zaltatro.fanxing.core.common.utils.MessageUtil;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtil;
import com.zaltatro.shortvideoapp.R;

public class CommonErrorControllerView extends BaseVideoControllerView {
	private static final String TAG = CommonErrorControllerView.class.getSimpleName();
	
	public CommonErrorControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public CommonErrorControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
	
	/**
	 * Inflates the layout into this view and sets the touch listener on the root the inflater
	 * returns. The view starts hidden.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.lr, this);
		rootView.setOnTouchListener(touchListener);
		setVisibility(GONE);
	}
	
	private OnTouchListener touchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			Log.d(TAG, "==== mTouchListener ===");
			// Only ACTION_DOWN is consumed; other actions return false. retry runs before start2,
			// so start2 records targetState 3 while the player re-prepares, and playback begins on
			// prepare.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (!isNetworkAvailable()) {
					ToastUtil.showToast(context, R.string.t2);
				} else {
					videoView.retry();
					videoView.start2();
					setVisibility(GONE);
				}
				result = true;
			}
			return result;
		}
	};
	
	private boolean isNetworkAvailable() {
		return NetworkUtils.isConnected(context);
	}
	
	@Override
	public boolean onError(VideoView videoView, int what, int extra) {
		setVisibility(VISIBLE);
		showErrorToast();
		return true;
	}
	
	/**
	 * Uses the same message resource as the touch handler when offline, and a separate one
	 * otherwise.
	 */
	private void showErrorToast() {
		int msgId;
		if (!isNetworkAvailable()) {
			msgId = R.string.t2;
		} else {
			msgId = R.string.wp;
		}
		MessageUtil.showToast(context, msgId);
	}
}
