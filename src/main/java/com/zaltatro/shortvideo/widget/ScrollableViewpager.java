/*
 * A ViewPager whose touch handling can be switched off. While it is disabled, or while more than
 * one pointer is down, events are reported as unhandled and never reach the pager or its pages.
 */
package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description : 可以控制是否能够滑动的Viewpager
 */

public class ScrollableViewpager extends ViewPager {
    private volatile boolean scrollable = true;

    public ScrollableViewpager(Context context) {
        super(context);
    }

    public ScrollableViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollable){
            // 多指触摸时不分发事件
            try {
                if (ev.getPointerCount() > 1) {
                    return false;
                }
                return super.dispatchTouchEvent(ev);
            } catch (Exception e) {
                // An exception from dispatch is printed and the event is reported as unhandled.
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

}
