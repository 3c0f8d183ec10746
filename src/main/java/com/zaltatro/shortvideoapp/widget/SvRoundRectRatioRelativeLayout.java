/*
 * A RelativeLayout that clips its children to a rounded rectangle and can force its own size. A
 * positive ratio takes precedence: the height becomes width times ratio. Otherwise a fixed size
 * given through setSize is imposed when both sides are positive. setSize and setRatio only store
 * values and request layout. onMeasure keeps clipRect in step with the size, and dispatchDraw
 * clips to a rounded path built from clipRect and radius before the children draw.
 */
package com.zaltatro.shortvideoapp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

/**
 * 短视频圆角相对布局
 */
public class SvRoundRectRatioRelativeLayout extends RelativeLayout {

	/**
	 * Both stay 0 until setSize or a ratio measure sets them; while clipRect is empty, no clipping
	 * is done.
	 */
	private int width, height;
	private RectF clipRect;
	private Path clipPath;
	private PaintFlagsDrawFilter drawFilter;
	private float radius;
	private float ratio;

	public SvRoundRectRatioRelativeLayout(final Context context) {
		this(context, null);
	}

	public SvRoundRectRatioRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SvRoundRectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SvRoundRectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The default corner radius is 4dp, converted to pixels.
		radius = ScreenUtils.dip2px(context, 4.0f);
		// At construction width and height are 0, so the rectangle starts empty.
		clipRect = new RectF(0, 0, width, height);
		clipPath = new Path();
	}

	/**
	 * set RoundRect border radius, default is 4dp
	 */
	public void setRadius(float radius) {
		// The argument is taken in dp and stored in pixels.
		this.radius = ScreenUtils.dip2px(getContext(), radius);
	}

	public void setSize(int w, int h) {
		// Negative sizes are ignored, and an unchanged size does not trigger a relayout.
		if (w >= 0 && h >= 0 && (width != w || height != h)) {
			width = w;
			height = h;
			clipRect.set(0, 0, width, height);
			requestLayout();
		}
	}

	public void setRatio(float ratio) {
		if (this.ratio != ratio) {
			this.ratio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (ratio > 0) {
			width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			// The result is truncated. For example, width 1080 with ratio 0.5625 gives height 607.
			height = (int) (width * ratio);
			clipRect.set(0, 0, width, height);
			// Children are measured against the exact computed height.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		} else {
			// The fixed size is applied only when both sides are positive; otherwise the parent's
			// specs pass through unchanged.
			if (width > 0 && height > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (!clipRect.isEmpty()) {
			// The path is rebuilt on every draw, so new radius or size values take effect at once.
			clipPath.reset();
			canvas.setDrawFilter(drawFilter);
			clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
			try {
				canvas.clipPath(clipPath);
			} catch (Throwable e) {
				if (Logger.ENABLED) {
					Logger.debug("SvRoundRectRatioRelativ", "catch: " + android.util.Log.getStackTraceString(e));
				}
			}
		}
		super.dispatchDraw(canvas);
	}

}
