package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off, or limited per direction by a SwipeListener:
 * a drag toward the previous page needs canScrollLeft, toward the next page canScrollRight.
 */
public class SwipeViewPage extends ViewPager {

    public interface SwipeListener {
        /** May the user swipe to the previous (left) page. */
        boolean canScrollLeft();

        /** May the user swipe to the next (right) page. */
        boolean canScrollRight();
    }

    private SwipeListener swipeListener;
    private boolean swipeEnabled = true;
    private float downX;

    public SwipeViewPage(Context context) {
        super(context);
    }

    public SwipeViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !allowed(ev.getX() - downX)) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Pointer index out of range on multi-touch; ignored like a non-intercepted event.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !allowed(ev.getX() - downX)) {
            return true;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** dx > 0: the finger moves right, toward the previous page. */
    private boolean allowed(float dx) {
        if (swipeListener == null || dx == 0) {
            return true;
        }
        return dx > 0 ? swipeListener.canScrollLeft() : swipeListener.canScrollRight();
    }
}
