package com.zaltatro.shortvideoapp.module.player.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * The pages of a vertical video pager (RecommendViewImpl, svmontage's BunchPagerViewImpl), one
 * fragment a video; the owner gives the fragments and their count.
 */
public abstract class VideoPagesAdapter extends FragmentStatePagerAdapter {

    private boolean rebuild;

    public VideoPagesAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The list changed; with rebuild (a replaced list) every page is made anew. */
    public void notifyPages(boolean rebuild) {
        this.rebuild = rebuild;
        notifyDataSetChanged();
        this.rebuild = false;
    }

    /** Tells the fragment of the pager's current page whether it is seen. */
    public void setCurrentPageVisible(ViewPager pager, boolean visible) {
        if (getCount() == 0) {
            return;
        }
        Object item = instantiateItem(pager, pager.getCurrentItem());
        finishUpdate(pager);
        if (item instanceof Fragment) {
            ((Fragment) item).setUserVisibleHint(visible);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return rebuild ? POSITION_NONE : POSITION_UNCHANGED;
    }
}
