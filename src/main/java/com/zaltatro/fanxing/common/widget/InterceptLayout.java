package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Once a listener is set it alone decides interception; returning true sends the rest of the
 * gesture to this layout.
 */
public class InterceptLayout extends RelativeLayout {
	public InterceptLayout(Context context) {
		this(context, null);
	}

	public InterceptLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public InterceptLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnInterceptListener interceptListener;

	/**
	 * Passing null restores the normal RelativeLayout behaviour.
	 */
	public void setOnInterceptListener(OnInterceptListener listener) {
		this.interceptListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return interceptListener != null ? interceptListener.onIntercept(ev) : super.onInterceptTouchEvent(ev);
	}

	public interface OnInterceptListener {
		boolean onIntercept(MotionEvent ev);
	}
}
