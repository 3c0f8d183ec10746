/*
 * Base activity that receives page scroll events and passes the vertical offset to
 * onParallaxScroll only for the page the ViewPager currently shows.
 */
package com.zaltatro.shortvideo.widget.paralaviewpager;

import android.support.v4.view.ViewPager;
import android.widget.ScrollView;

import com.zaltatro.shortvideo.common.base.AbsFragmentActivity;

public abstract class ParallaxViewPagerBaseActivity extends AbsFragmentActivity implements ParallaxScrollListener {
    public static final String TAG = ParallaxViewPagerBaseActivity.class.getSimpleName();

    protected ViewPager viewPager;

    @Override
    public void onHeaderChanged(int scrollHeight, int headerHeight) {
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt, int pagePosition) {
        // Events from off-screen pages are dropped; a subclass must assign viewPager before any
        // scroll arrives.
        if (viewPager.getCurrentItem() == pagePosition) {
            onParallaxScroll(scrollView.getScrollY());
        }
    }

    protected abstract void onParallaxScroll(int scrollYOutside);

}
