package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆形进度条，带外边框和内部进度
 */
public class CircleProgress extends View {
    private Paint trackPaint;
    private Paint progressPaint;
    private RectF arcRect;
    private float strokeWidth;
    private float progress;

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts 2dp to pixels for the screen density, e.g. 2dp becomes 6px at density 3.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);

        initPaints();
    }

    private void initPaints() {
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(0x80FFFFFF);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(0xFF00CC77);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float centerX = w / 2f;
        float centerY = h / 2f;
        // Radius is half the shorter side so the whole circle fits, e.g. 200x100 gives radius 50.
        float radius = centerX < centerY ? centerX : centerY;
        
        // Strokes are centred on the path, so inset by half the stroke width; otherwise the outer
        // half of the ring is clipped at the view edge.
        arcRect = new RectF(centerX - radius + strokeWidth / 2, centerY - radius + strokeWidth / 2, 
                centerX + radius - strokeWidth / 2, centerY + radius - strokeWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // arcRect stays null until the first size change, so nothing is drawn before layout.
        if (arcRect != null) {
            canvas.drawArc(arcRect, 0, 360, false, trackPaint);
            // progress is a sweep in degrees from 12 o'clock; 360 closes the ring.
            canvas.drawArc(arcRect, -90, progress, false, progressPaint);
        }
    }

}
