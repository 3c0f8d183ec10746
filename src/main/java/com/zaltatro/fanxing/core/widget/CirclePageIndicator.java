package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** A CircleIndicator that follows a ViewPager's pages. */
public class CirclePageIndicator extends CircleIndicator {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null && pageListener != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            pageListener = null;
        }
        this.viewPager = pager;
        if (pager == null) {
            return;
        }
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                update(pagerCount(), position);
            }
        };
        pager.addOnPageChangeListener(pageListener);
        update(pagerCount(), pager.getCurrentItem());
    }

    private int pagerCount() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        update(viewPager != null ? pagerCount() : count, item);
    }
}
