package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A loading indicator: a spinning arc drawn in the middle of the view (under any image set on
 * it), turning only while the view is shown and attached.
 */
public class LoadingImageView extends ImageView {

    private static final long TURN_MS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private long startTime;

    public LoadingImageView(Context context) {
        this(context, null, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xCCFFFFFF);
        setScaleType(ScaleType.CENTER);
        startTime = System.currentTimeMillis();
    }

    private boolean isSpinning() {
        return getVisibility() == VISIBLE && getWindowToken() != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float size = Math.min(Math.min(getWidth(), getHeight()), 36 * density);
        if (size <= 0) {
            return;
        }
        float half = size / 2f - paint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcRect.set(cx - half, cy - half, cx + half, cy + half);
        long elapsed = (System.currentTimeMillis() - startTime) % TURN_MS;
        float angle = 360f * elapsed / TURN_MS;
        canvas.drawArc(arcRect, angle, 270f, false, paint);
        if (isSpinning()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        invalidate();
    }
}
