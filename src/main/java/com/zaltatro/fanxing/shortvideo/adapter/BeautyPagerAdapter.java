package com.zaltatro.fanxing.shortvideo.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.shortvideo.controller.FilterController;

/**
 * One empty, see-through page per filter, so that swiping over the preview moves between
 * filters.
 */
public class BeautyPagerAdapter extends PagerAdapter {

    private final FilterController filterController;
    private final Activity activity;

    public BeautyPagerAdapter(FilterController filterController, Activity activity) {
        this.filterController = filterController;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return filterController != null ? filterController.getFilterCount() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = new View(activity);
        page.setTag(position);
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return filterController != null ? filterController.getFilterName(position) : null;
    }
}
