/*
 * A TextView that moves its compound drawables after each measure and each text change, so that
 * icon and text sit together around the view's centre instead of at its edges. Left and right
 * drawables are placed horizontally using the text width, and top and bottom ones vertically using
 * the layout height. setCompoundDrawablePadding keeps a copy of the padding, which is used as the
 * gap between icon and text.
 */
package com.zaltatro.fanxing.shortvideo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 让文字和图片在布局中心
 */
public class DrawableCenterTextView extends TextView {

	private int drawablePadding;
	
	

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		layoutDrawables();
	}

	
	private void layoutDrawables() {

		// textview未完成布局的情况下，不做操作
		if (getLayout() == null) {
			return;
		}

		// 提前定义内容大小
		float w = 0;
		int h = 0;

		/**
		 * 布局测量出的高度与宽度(这里面也包括文字与边缘的内边距)
		 */
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();

		if (this.length() > 0) {
			// Width is the paint's single-line measure of the whole text, and height is the
			// laid-out text height; with empty text both stay 0, so each drawable is centred on
			// its own size.
			w = getPaint().measureText(getText().toString());
			h = getLayout().getHeight();
		}

		Drawable draw;
		int drawPadding;
		int left;
		int right;

		Drawable[] drawables = getCompoundDrawables();

		if ((draw = drawables[0]) != null) {
			// Centres icon plus text as one block: width 200, icon 24 and text 76 give left 50,
			// and the padding then moves it further left.
			left = (int)((measuredWidth - draw.getIntrinsicWidth() - w) * 0.5f);
			drawPadding = drawablePadding;
			left -= drawPadding;
			right = left + draw.getIntrinsicWidth();
			draw.setBounds(left, 0, right, draw.getIntrinsicHeight());
		}

		if ((draw = drawables[1]) != null) {
			int top = (int)((measuredHeight - draw.getIntrinsicHeight() - h) * 0.5f);
			drawPadding = drawablePadding;
			top -= drawPadding;
			int bottom = top + draw.getIntrinsicHeight();
			draw.setBounds(0, top, draw.getIntrinsicWidth(), bottom);
		}

		if ((draw = drawables[2]) != null) {
			// Mirror of the left case: the right drawable starts half the text width to the right
			// of centre and is pushed out by the padding.
			right = (int)((measuredWidth - draw.getIntrinsicWidth() + w) * 0.5f);
			drawPadding = drawablePadding;
			right += drawPadding;
			left = right + draw.getIntrinsicWidth();
			draw.setBounds(right, 0, left, draw.getIntrinsicHeight());
		}

		if ((draw = drawables[3]) != null) {
			int top = (int)((measuredHeight - draw.getIntrinsicHeight() + h) * 0.5f);
			drawPadding = drawablePadding;
			top += drawPadding;
			int bottom = top + draw.getIntrinsicHeight();
			draw.setBounds(0, top, draw.getIntrinsicWidth(), bottom);
		}

	}

	@Override
	public void setCompoundDrawablePadding(int pad) {
		super.setCompoundDrawablePadding(pad);
		// layoutDrawables reads the gap from this field, so it is updated together with the
		// superclass value.
		drawablePadding = pad;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Re-centres because the text width changed; before the first layout getLayout() is null
		// and layoutDrawables returns without changing anything.
		layoutDrawables();
	}

}
