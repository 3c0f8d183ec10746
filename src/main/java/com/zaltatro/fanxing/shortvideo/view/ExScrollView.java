/*
 * A ScrollView that, on every scroll change, compares its first child's bottom with the visible
 * bottom edge and tells a listener when the content has reached the bottom or the top, keeping
 * matching flags.
 */
package com.zaltatro.fanxing.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 扩展滚动控件
 *
 */
public class ExScrollView extends ScrollView {

	private ScrollViewListener scrollListener;
	private boolean isAtTop;
	private boolean isAtBottom;

	public ExScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View view = getChildAt(0);

		if(view != null){
			// Zero means the child's bottom lines up exactly with the bottom of the viewport, e.g.
			// child bottom 1500, height 800, scrollY 700.
			int diff = (view.getBottom() - (getHeight() + getScrollY()));
			// Both flags are reset on each call, so at most one of them is true.
			isAtBottom = false;
			isAtTop = false;
			// Bottom is tested first, so content exactly as tall as the view reports only the
			// bottom, never the top.
			if (diff == 0) {
				isAtBottom = true;
				if (scrollListener != null) {
					scrollListener.onScrollToBottom();
				}
			} else if (getScrollY() == 0) {
				isAtTop = true;
				if (scrollListener != null) {
					scrollListener.onScrollToTop();
				}
			}
		}
	}

	public interface ScrollViewListener {

		void onScrollToTop();

		void onScrollToBottom();

	}
}
