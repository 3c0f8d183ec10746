package com.zaltatro.fanxing.shortvideo.player.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round "+" follow button on a player's avatar. Following plays its animation: the "+" turns
 * into a tick while the button shrinks away; then the listener runs the next stage, and
 * showFollowedState (or finishFollowAnim) hides it. reset brings back the "+".
 */
public class SVFollowAnimView extends View {

    public interface FollowAnimationEndListener {
        void onAnimationEnd();
    }

    public interface OnFollowAnimationEndListener {
        void onFollowAnimationEnd();
    }

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FollowAnimationEndListener endListener;
    private OnFollowAnimationEndListener onEndListener;
    private ValueAnimator animator;
    private float progress;

    public SVFollowAnimView(Context context) {
        this(context, null);
    }

    public SVFollowAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVFollowAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgPaint.setColor(0xFFFF3B5C);
        markPaint.setColor(0xFFFFFFFF);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setFollowAnimationEndListener(FollowAnimationEndListener listener) {
        this.endListener = listener;
    }

    public void setFollowAnimationEndListener(OnFollowAnimationEndListener listener) {
        this.onEndListener = listener;
    }

    public void playFollowAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
                if (onEndListener != null) {
                    onEndListener.onFollowAnimationEnd();
                }
            }
        });
        animator.start();
    }

    public void startFollowAnim() {
        playFollowAnimation();
    }

    /**
     * The user follows the author: the button is gone.
     */
    public void showFollowedState() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 1f;
        setVisibility(GONE);
    }

    public void finishFollowAnim() {
        showFollowedState();
    }

    public void reset() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0f;
        setVisibility(VISIBLE);
        setScaleX(1f);
        setScaleY(1f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float r = Math.min(w, h) / 2f;
        float scale = progress < 0.6f ? 1f : 1f - (progress - 0.6f) / 0.4f;
        float cx = w / 2f;
        float cy = h / 2f;
        canvas.drawCircle(cx, cy, r * scale, bgPaint);
        float m = r * 0.45f * scale;
        if (progress < 0.3f) {
            canvas.drawLine(cx - m, cy, cx + m, cy, markPaint);
            canvas.drawLine(cx, cy - m, cx, cy + m, markPaint);
        } else if (scale > 0f) {
            canvas.drawLine(cx - m, cy, cx - m / 3f, cy + m * 0.7f, markPaint);
            canvas.drawLine(cx - m / 3f, cy + m * 0.7f, cx + m, cy - m * 0.6f, markPaint);
        }
    }
}
