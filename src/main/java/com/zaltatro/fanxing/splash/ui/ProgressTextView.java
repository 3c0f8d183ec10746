/*
 * Draws a ring around a TextView's text that empties over three seconds, used as a countdown skip
 * button. start records the time and begins a main-thread message loop that recomputes the arc
 * from the elapsed time about every 10 ms and invalidates the view. onDraw paints the arc beneath
 * the text once onSizeChanged has produced bounds. stop removes the pending tick, which ends the
 * loop.
 */
package com.zaltatro.fanxing.splash.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.util.ScreenUtils;

/**
 * 环形进度控件
 */
public class ProgressTextView extends TextView {

    private int paintColor = Color.WHITE;
    private int strokeWidth = 4;
    private TextPaint paint;

    /**
     * True only after a size with positive width and height, so onDraw never reaches drawArc with
     * a null arcBounds.
     */
    private boolean ready;
    /**
     * Guards against drawing the arc again while a draw of this view is already in progress.
     */
    private boolean drawing;

    private RectF arcBounds;
    private int viewWidth;
    private int viewHeight;
    /**
     * The integer division happens before the float conversion, so a width of 85 gives 42.0.
     */
    private float centerX;

    /**
     * Canvas angles run clockwise from three o'clock, so -90 starts the ring at the top.
     */
    private float startAngle = -90;
    private float sweepAngle;
    private float progress;
    private long startTime;

    public ProgressTextView(Context context) {
        this(context, null);
    }


    public ProgressTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(paintColor);
        strokeWidth = ScreenUtils.dpToPx(context, 3);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        centerX = viewWidth / 2;
        if (viewWidth > 0 && viewHeight > 0) {
            // Insets the ring by 6 px on every side: a 126 by 126 view gives the rectangle (6, 6,
            // 120, 120), which keeps the stroke inside the view.
            arcBounds = new RectF(6.0f, 6.0f, viewWidth - 6.0f, viewHeight - 6.0f);
            ready = true;
        } else {
            ready = false;
        }
    }

    /**
     * The arc is drawn before super.onDraw, so the text is painted on top of the ring.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (ready) {
            if (drawing) {
                return;
            }
            drawing = true;
            drawProgress(canvas);
            drawing = false;
        }
        super.onDraw(canvas);
    }

    private void drawProgress(Canvas canvas) {
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    /**
     * Bound to the main looper, so updateProgress and invalidate run on the UI thread; each tick
     * reposts the same message code after 10 ms until stop removes it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x1F41) {
                updateProgress();
                sendEmptyMessageDelayed(0x1F41, 10);
            }
        }
    };

    private void updateProgress() {
        // At 1500 ms elapsed, progress is 0.5, startAngle is 90 and sweepAngle is 180: the
        // remaining half runs from the bottom clockwise to the top, and the end of the arc stays
        // fixed at the top while its start moves clockwise.
        progress = (System.currentTimeMillis() - startTime) / (1.0f * 3000);
        // Once three seconds have passed the sweep is 0, so nothing is drawn, but the ticks keep
        // coming until stop.
        if (progress >= 1) {
            startAngle = 270;
            sweepAngle = 0;
        } else {
            startAngle = -90 + progress * 360;
            sweepAngle = (1 - progress) * 360;
        }
        invalidate();
    }

    public void start() {
        startTime = System.currentTimeMillis();
        progress = 0;
        handler.sendEmptyMessage(0x1F41);
    }

    /**
     * Only halts the ticks; startAngle and sweepAngle keep their last values, so the ring stays as
     * it was last drawn.
     */
    public void stop() {
        progress = 0;
        handler.removeMessages(0x1F41);
    }
}
