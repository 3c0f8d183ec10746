/*
 * Acts as a full-size touch layer that shows a tap-to-focus animation. Every touch is first
 * forwarded to otherView and then handled here. A down/up pair that has not moved beyond the touch
 * slop counts as a tap. On a tap, the listener receives a rect and the raw screen point, and if it
 * returns true, the focus icon animates at the tap's local position. The animation fades the icon
 * in while it shrinks from 200dp to 75dp, grows to 90dp, settles back to 75dp, then fades out. Its
 * update listeners write currentSize and alpha, which onDraw reads. setCanFocus cancels any
 * running animation and hides the icon.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

/**
 * 短视频专用
 * 增加拍照点击效果:
 * 1.单击手机屏幕空白处弹出该效果
 */
public class SvFocusingEfficiencyView extends View {

    private Paint paint;
    private Rect rect;
    /**
     * downPoint is in this view's local coordinates and positions the drawn icon. upPoint holds
     * raw screen coordinates and is what the listener receives.
     */
    private PointF downPoint;
    private PointF upPoint;
    private Bitmap focusBitmap;
    private RectF drawRect;
    private float currentSize;
    private float startSize;
    private float endSize;
    private float focusSize;
    private int measuredWidth;
    private int measuredHeight;
    private float alpha;
    /**
     * Gates drawing in onDraw. It becomes false when the fade-in starts, and true again when the
     * fade-out ends or is cancelled, and in setCanFocus.
     */
    private boolean hidden = true;
    private float touchSlop;
    /**
     * Set once the finger travels past touchSlop. It is cleared on each ACTION_DOWN, and while it
     * is true, ACTION_UP is not treated as a tap.
     */
    private boolean moved = false;
    private View otherView;
    private AnimatorSet animatorSet;
    private FocusListener listener;
    private boolean canFocus = true;

    public SvFocusingEfficiencyView(Context context) {
        super(context);
        initView();
    }

    public SvFocusingEfficiencyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SvFocusingEfficiencyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public SvFocusingEfficiencyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        startSize = ScreenUtils.dip2px(getContext(), 200f);
        endSize = ScreenUtils.dip2px(getContext(), 90f);
        focusSize = ScreenUtils.dip2px(getContext(), 75f);
        currentSize = focusSize;
        // Decoded once and scaled into drawRect on every frame, so the icon's size comes from
        // currentSize, not from the bitmap's own size.
        focusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fx_svideo_video_tool_img_focusing_154x154);
        drawRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        downPoint = new PointF();
        rect = new Rect();
        upPoint = new PointF();
    }

    private void handleClick() {
        if (isCanFocus()) {
            if (listener != null) {
                // Built from the raw tap point and focusSize. With upPoint.x = 500 and focusSize =
                // 150 px, left = (500 - 150) / 2 = 175 and right = (500 + 150) / 2 = 325.
                int left = (int) ((upPoint.x - focusSize) / 2);
                int top = (int) ((upPoint.y - focusSize) / 2);
                int right = (int) ((upPoint.x + focusSize) / 2);
                int bottom = (int) ((upPoint.y + focusSize) / 2);
                rect.set(left, top, right, bottom);
                // The listener decides whether the animation plays. Returning false reports the
                // focus request without showing the icon.
                boolean isStartAnim = listener.onFocus(rect, upPoint);
                if (isStartAnim) {
                    startFocusAnimation();
                }
            }
        } else {
            if (listener != null) {
                // While focus is disabled, each tap still reaches the listener, but with both
                // arguments null, so onFocus must accept nulls.
                listener.onFocus(null, null);
            }
        }
    }

    /**
     * Returns the live field itself, which the next tap overwrites in place.
     */
    public PointF getPoint() {
        return upPoint;
    }

    public PointF getDrawPoint() {
        return downPoint;
    }

    public void setTouchListeners(View otherView, FocusListener listeners) {
        this.otherView = otherView;
        this.listener = listeners;
    }

    public boolean isCanFocus() {
        return canFocus;
    }

    public void setCanFocus(boolean canFocus) {
        this.canFocus = canFocus;
        // The animation is cancelled and the icon hidden whatever value is passed, so the icon
        // disappears in whichever phase it was.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        hidden = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                // Records the start point so ACTION_MOVE can measure how far the finger has
                // travelled.
                downPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // The icon is drawn where the finger lifted, not where it went down.
                    downPoint.set(event.getX(), event.getY());
                    upPoint.set(event.getRawX(), event.getRawY());
                    handleClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Compares the distance from the down point on each axis against touchSlop to
                // decide whether the gesture has become a drag.
                if ((!moved && Math.abs(x - downPoint.x) > touchSlop) ||
                        (Math.abs(y - downPoint.y) > touchSlop)) {
                    moved = true;
                }
                break;
        }
        // Consumes every event so this view keeps receiving the rest of the gesture, including the
        // ACTION_UP that confirms a tap.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int save = canvas.save();
        if (Logger.DEBUG) {
            Logger.debug("SvFocusingEfficiencyVie", "layer: " + save);
        }
        if (!hidden) {
            // A square of side currentSize centred on downPoint. For example, (300, 400) with a
            // size of 150 gives 225, 325, 375, 475.
            drawRect.set(
                    downPoint.x - currentSize / 2,
                    downPoint.y - currentSize / 2,
                    downPoint.x + currentSize / 2,
                    downPoint.y + currentSize / 2);
            // Maps alpha from 0..1 to the paint's 0..255 range. An alpha of 0.5 gives 127 after
            // truncation.
            paint.setAlpha((int) (alpha * 255));
            canvas.drawBitmap(focusBitmap, null, drawRect, paint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animators so they no longer update and invalidate a view that has left the
        // window.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 同时把触摸事件转发给下层的视图
        if (this.otherView != null) {
            // The event is forwarded before this view handles it, so the view underneath sees the
            // same stream. otherView's return value is ignored, and only this view's result is
            // returned.
            otherView.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    private void startFocusAnimation() {
        // The animator set is built once, on the first tap, and reused for every later tap. The
        // listeners write into the shared fields.
        if ( animatorSet == null) {
            animatorSet = new AnimatorSet();
            ValueAnimator fadeInAnim = ValueAnimator.ofFloat(0, 1f).setDuration(400);
            ValueAnimator shrinkAnim = ValueAnimator.ofFloat(startSize, focusSize).setDuration(400);
            ValueAnimator growAnim = ValueAnimator.ofFloat(focusSize, endSize).setDuration(200);
            ValueAnimator settleAnim = ValueAnimator.ofFloat(endSize, focusSize).setDuration(400);
            ValueAnimator fadeOutAnim = ValueAnimator.ofFloat(1f, 0).setDuration(300);
            shrinkAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentSize = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            growAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentSize = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            settleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentSize = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            fadeInAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // No invalidate here, because shrinkAnim runs over the same 400 ms and
                    // redraws on each frame.
                    alpha = (float) animation.getAnimatedValue();
                }
            });
            fadeOutAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alpha = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            fadeInAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    hidden = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            fadeOutAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hidden = true;
                    invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    hidden = true;
                    invalidate();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // Set on the AnimatorSet, so every child animation uses this deceleration.
            animatorSet.setInterpolator(new DecelerateInterpolator(1.75f));
            // Together these two calls make shrink and fade-in run side by side, then grow, settle
            // and fade-out run one after another. That gives 400 + 200 + 400 + 300 = 1300 ms in
            // all.
            animatorSet.playTogether(shrinkAnim, fadeInAnim);
            animatorSet.playSequentially(shrinkAnim, growAnim, settleAnim, fadeOutAnim);
        }
        // A tap during a running animation restarts it from the beginning at the new position.
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // Resets the size so the first frame does not reuse a size left over from a cancelled run.
        currentSize = focusSize;
        animatorSet.start();
    }

    /**
     * Callback for a tap. It receives the rect and the raw screen point and returns whether to
     * show the focus animation. It is called with both arguments null when focus is disabled.
     */
    public interface FocusListener {
        public boolean onFocus(android.graphics.Rect rect, PointF center);
    }
}
