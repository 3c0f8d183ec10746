package com.zaltatro.fanxing.shortvideo.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The root of a page that can be pulled down to close. While pulled, the content follows the
 * finger and the listener hears the distance (onScrollChanged, negative downwards); on release
 * the page closes past a quarter of its height (onStateChanged(0, true)) or springs back
 * (onStateChanged(0, false)). The pull starts only when the touched content can't scroll up.
 */
public class DragViewGroup extends FrameLayout {

    public interface OnScrollChangeListener {
        /**
         * @param state    0 when the drag has ended
         * @param isFinish the page should close
         */
        void onStateChanged(int state, boolean isFinish);

        void onScrollChanged(float scrollY);
    }

    private final int touchSlop;
    private OnScrollChangeListener listener;
    private float downX;
    private float downY;
    private boolean dragging;
    private ValueAnimator springBack;

    public DragViewGroup(Context context) {
        this(context, null);
    }

    public DragViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollChangeListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    private boolean childCanScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    if (childCanScrollUp(child, x - child.getLeft() + child.getScrollX(),
                            y - child.getTop() + child.getScrollY())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                if (dy > touchSlop && dy > Math.abs(dx) * 2 && !childCanScrollUp(this, downX, downY)) {
                    dragging = true;
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = Math.max(0, ev.getY() - downY);
                scrollTo(0, (int) -dy);
                if (listener != null) {
                    listener.onScrollChanged(-dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                boolean finish = -getScrollY() > getHeight() / 4;
                if (finish) {
                    if (listener != null) {
                        listener.onStateChanged(0, true);
                    }
                } else {
                    springBack();
                }
                return true;
            default:
                return true;
        }
    }

    private void springBack() {
        if (springBack != null) {
            springBack.cancel();
        }
        springBack = ValueAnimator.ofInt(getScrollY(), 0);
        springBack.setDuration(200);
        springBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int y = (Integer) animation.getAnimatedValue();
                scrollTo(0, y);
                if (listener != null) {
                    listener.onScrollChanged(y);
                }
            }
        });
        springBack.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (listener != null) {
                    listener.onStateChanged(0, false);
                }
            }
        });
        springBack.start();
    }
}
