package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A selection window laid over a strip of thumbnails (a RecyclerView under it) to pick a clip of
 * a video or song. The strip is measured in scales: one scale is scaleDuration seconds and
 * scaleWidth pixels, and the inner width (the view less paddingWidth on each side) holds
 * maxDuration. The window's two rods can be dragged (unless the range is fixed); its length is
 * the clipping duration, never below minClippingDuration. Subclasses report the dragging.
 */
public abstract class ClippingRangeView extends View {

    protected static final int STATE_IDLE = 0;
    protected static final int STATE_DRAGGING = 1;
    protected static final int STATE_SETTLING = 2;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint rodPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int boardPadding;
    private int slideRodWidth;
    private int innerRectHeight;
    private long videoDuration;
    private int maxDuration = 15000;
    private long minClippingDuration = 1000;
    private float scaleDuration = 1f;
    private boolean slideEnabled = true;
    private boolean needDrawProgress;
    private float progress;
    private int underViewScrollX;
    private boolean fixedRange;

    /**
     * Left and right rod positions, in pixels from the inner left edge.
     */
    private float left;
    private float right = -1;
    private int dragging;
    private float lastX;

    public ClippingRangeView(Context context) {
        this(context, null);
    }

    public ClippingRangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClippingRangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        slideRodWidth = (int) (12 * density);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
        rodPaint.setColor(Color.WHITE);
        progressPaint.setColor(0xFFFF3B5C);
        progressPaint.setStrokeWidth(2 * density);
    }

    // ------------------------------------------------------------ configuration

    public void setBoardPadding(int boardPadding) {
        this.boardPadding = boardPadding;
        invalidate();
    }

    public void setSlideRodWidth(int slideRodWidth) {
        this.slideRodWidth = slideRodWidth;
        invalidate();
    }

    public void setInnerRectHeight(int innerRectHeight) {
        this.innerRectHeight = innerRectHeight;
        invalidate();
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
        resetRange();
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    /**
     * The longest clip, in ms; the inner width holds exactly this much.
     */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration > 0 ? maxDuration : 15000;
        resetRange();
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMinClippingDuration(long minClippingDuration) {
        this.minClippingDuration = Math.max(0, minClippingDuration);
    }

    public void setMinClippingDuration(int minClippingDuration) {
        setMinClippingDuration((long) minClippingDuration);
    }

    public void setSlideEnabled(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }

    public void setNeedDrawProgress(boolean needDrawProgress) {
        this.needDrawProgress = needDrawProgress;
        invalidate();
    }

    /**
     * The play position within the window, from 0 (its start) to 1 (its end).
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    /**
     * How far the strip under the window is scrolled, in pixels.
     */
    public void setUnderViewScrollX(int underViewScrollX) {
        this.underViewScrollX = underViewScrollX;
    }

    public int getUnderViewScrollX() {
        return underViewScrollX;
    }

    protected void setFixedRange(boolean fixedRange) {
        this.fixedRange = fixedRange;
    }

    // ------------------------------------------------------------ geometry

    /**
     * The margin on each side of the inner area: the board padding plus a rod.
     */
    public float getPaddingWidth() {
        return boardPadding + slideRodWidth;
    }

    protected float getInnerWidth() {
        return Math.max(0, getWidth() - 2 * getPaddingWidth());
    }

    /**
     * Seconds per scale.
     */
    public float getScaleDuration() {
        return scaleDuration;
    }

    /**
     * Pixels per scale: the inner width holds maxDuration.
     */
    public float getScaleWidth() {
        float seconds = maxDuration / 1000f;
        return seconds > 0 ? getInnerWidth() * scaleDuration / seconds : 0;
    }

    /**
     * Scales in the whole video (at least the ones the inner width shows).
     */
    public int getScaleCounts() {
        long duration = Math.max(videoDuration, 0);
        if (duration == 0 || duration > maxDuration) {
            return (int) Math.ceil(Math.max(duration, maxDuration) / 1000f / scaleDuration);
        }
        return (int) Math.ceil(duration / 1000f / scaleDuration);
    }

    /**
     * Where the window starts, in pixels from the inner left edge.
     */
    public float getStartPosition() {
        return left;
    }

    /**
     * The window's length in seconds.
     */
    public float getClippingDuration() {
        float scaleWidth = getScaleWidth();
        if (scaleWidth <= 0) {
            return Math.min(videoDuration > 0 ? videoDuration : maxDuration, maxDuration) / 1000f;
        }
        return (right - left) * scaleDuration / scaleWidth;
    }

    private float msToPx(long ms) {
        return ms / 1000f / scaleDuration * getScaleWidth();
    }

    private float maxWindowWidth() {
        long longest = videoDuration > 0 ? Math.min(videoDuration, maxDuration) : maxDuration;
        return Math.min(getInnerWidth(), msToPx(longest));
    }

    private void resetRange() {
        left = 0;
        right = maxWindowWidth();
        invalidate();
    }

    /**
     * Puts the window's start at the given time of the visible strip, in ms.
     */
    public void setStartTime(long startTimeMs) {
        float width = right - left;
        left = Math.max(0, Math.min(msToPx(startTimeMs), getInnerWidth()));
        right = Math.min(getInnerWidth(), left + Math.max(width, 0));
        invalidate();
    }

    /**
     * Puts the window's end at the given time of the visible strip, in ms.
     */
    public void setEndTime(long endTimeMs) {
        float minWidth = msToPx(minClippingDuration);
        right = Math.max(left + minWidth, Math.min(msToPx(endTimeMs), left + maxWindowWidth()));
        right = Math.min(right, getInnerWidth());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (right <= 0 || right > getInnerWidth()) {
            resetRange();
        }
    }

    // ------------------------------------------------------------ drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = getPaddingWidth();
        float h = getHeight();
        float inset = innerRectHeight > 0 ? Math.max(0, (h - innerRectHeight) / 2f) : 0;
        float l = pad + left;
        float r = pad + right;
        canvas.drawRect(0, inset, l - slideRodWidth, h - inset, shadePaint);
        canvas.drawRect(r + slideRodWidth, inset, getWidth(), h - inset, shadePaint);
        rect.set(l, inset, r, h - inset);
        canvas.drawRect(rect, framePaint);
        canvas.drawRect(l - slideRodWidth, inset, l, h - inset, rodPaint);
        canvas.drawRect(r, inset, r + slideRodWidth, h - inset, rodPaint);
        if (needDrawProgress) {
            float x = l + (r - l) * progress;
            canvas.drawLine(x, inset, x, h - inset, progressPaint);
        }
    }

    // ------------------------------------------------------------ dragging

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slideEnabled || fixedRange) {
            return super.onTouchEvent(event);
        }
        float x = event.getX() - getPaddingWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float touchArea = slideRodWidth * 2f;
                if (Math.abs(x - left) <= touchArea) {
                    dragging = 1;
                } else if (Math.abs(x - right) <= touchArea) {
                    dragging = 2;
                } else {
                    dragging = 0;
                    return false;
                }
                lastX = x;
                getParent().requestDisallowInterceptTouchEvent(true);
                onRangeStateChanged(STATE_DRAGGING);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveRod(x - lastX);
                lastX = x;
                onRangeStateChanged(STATE_SETTLING);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    dragging = 0;
                    onRangeStateChanged(STATE_IDLE);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveRod(float dx) {
        float minWidth = msToPx(minClippingDuration);
        float maxWidth = maxWindowWidth();
        if (dragging == 1) {
            left = Math.max(0, Math.min(left + dx, right - minWidth));
            left = Math.max(left, right - maxWidth);
        } else if (dragging == 2) {
            right = Math.min(getInnerWidth(), Math.max(right + dx, left + minWidth));
            right = Math.min(right, left + maxWidth);
        }
        invalidate();
    }

    /**
     * The window is being dragged (1), moves (2) or has come to rest (0).
     */
    protected abstract void onRangeStateChanged(int state);
}
