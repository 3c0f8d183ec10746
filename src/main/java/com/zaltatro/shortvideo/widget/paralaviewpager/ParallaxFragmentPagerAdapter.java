/*
 * Fragment pager adapter with a fixed page count. It records each instantiated page by position,
 * cast to ParallaxScrollListener, so callers can forward scroll events to it.
 */
package com.zaltatro.shortvideo.widget.paralaviewpager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class ParallaxFragmentPagerAdapter extends FragmentPagerAdapter {

    private SparseArrayCompat<ParallaxScrollListener> fragments = new SparseArrayCompat<>();
    private int pageCount;

    protected ParallaxFragmentPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Object object = super.instantiateItem(container, position);
        // The cast throws ClassCastException unless every page fragment implements
        // ParallaxScrollListener; instantiating the same position again replaces the entry.
        fragments.put(position, (ParallaxScrollListener) object);
        return object;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every item as changed on notifyDataSetChanged, so
        // pages are rebuilt.
        return PagerAdapter.POSITION_NONE;
    }

    public SparseArrayCompat<ParallaxScrollListener> getFragments() {
        return fragments;
    }
}
