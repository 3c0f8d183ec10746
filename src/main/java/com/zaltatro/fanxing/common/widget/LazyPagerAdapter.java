package com.zaltatro.fanxing.common.widget;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A PagerAdapter whose items may be lazy: a lazy item is created when the pager asks for it but
 * only added to the pager when it becomes the current page, or when LazyViewPager sees the user
 * drag toward it (addLazyItem).
 */
public abstract class LazyPagerAdapter extends PagerAdapter {

    /** Lazy items created but not yet added, by position. */
    protected final SparseArray<Object> lazyItems = new SparseArray<Object>();
    private Object currentItem;

    /** Creates the item of a position. */
    protected abstract Object getItem(ViewGroup container, int position);

    /** Adds the waiting lazy item at position to the container; returns it, or null if none waits. */
    public abstract Object addLazyItem(ViewGroup container, int position);

    public boolean isLazyItem(int position) {
        return lazyItems.get(position) != null;
    }

    public Object getCurrentItem() {
        return currentItem;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The current page must be shown, so a lazy item waiting for this position is added now.
        if (isLazyItem(position)) {
            addLazyItem(container, position);
        }
        currentItem = object;
    }
}
