package com.zaltatro.fanxing.shortvideo.player.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Musical notes floating up and fading from the spinning song cover of the player while the
 * video plays.
 */
public class AlbumMusicalNoteView extends View {

    private static final int NOTES = 3;
    private static final long DURATION = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path note = new Path();
    private ValueAnimator animator;
    private float phase;

    public AlbumMusicalNoteView(Context context) {
        this(context, null);
    }

    public AlbumMusicalNoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumMusicalNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    public void start() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(DURATION);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phase = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        if (!animator.isStarted()) {
            animator.start();
        } else if (animator.isPaused()) {
            animator.resume();
        }
        setVisibility(VISIBLE);
    }

    public void stop() {
        if (animator != null && animator.isRunning()) {
            animator.pause();
        }
    }

    public void release() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        float size = Math.min(w, h) / 6f;
        for (int i = 0; i < NOTES; i++) {
            float t = (phase + i / (float) NOTES) % 1f;
            float x = w - size - t * (w - 2 * size) * 0.6f;
            float y = h - size - t * (h - 2 * size);
            paint.setAlpha((int) (255 * (1f - t)));
            note.reset();
            note.addCircle(x, y, size / 3f, Path.Direction.CW);
            note.addRect(x + size / 3f - size / 12f, y - size, x + size / 3f, y, Path.Direction.CW);
            canvas.drawPath(note, paint);
        }
    }
}
