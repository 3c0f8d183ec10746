package com.zaltatro.shortvideo.widget.paralaviewpager;

import android.widget.ScrollView;

import com.zaltatro.shortvideo.common.base.AbsFragment;

/**
 * A page of a parallax view pager: it follows the shared header's height and reports the
 * scrolling of its content.
 */
public abstract class ScrollTabHolderFragment extends AbsFragment implements ParallaxScrollListener {

    @Override
    public void onHeaderChanged(int containerHeight, int headerHeight) {
        syncScrollHeight(containerHeight, headerHeight);
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY, int pagePosition) {
        onTabScrollChanged(scrollView, scrollX, scrollY, oldScrollX, oldScrollY, pagePosition);
    }

    /**
     * The header's height changed: the page keeps its content below it.
     */
    public abstract void syncScrollHeight(int scrollHeight, int headerHeight);

    public abstract void onTabScrollChanged(ScrollView view, int x, int y, int oldX, int oldY, int pagePosition);
}
