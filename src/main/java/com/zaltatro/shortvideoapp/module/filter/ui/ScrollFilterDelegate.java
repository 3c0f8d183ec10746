/*
 * Lets the user swipe through filters on a full-screen pager. The presenter supplies the filter
 * controller and the enabled flag, and this delegate registers as its listener. Pager callbacks
 * pass scroll progress, a direction code and page selection on to the presenter, and show the
 * filter name while a scroll is in progress. onFilterSelected moves the pager to the page the
 * presenter chose. attachView must run before any of this, since it binds the views and installs
 * the adapter.
 */
package com.zaltatro.shortvideoapp.module.filter.ui;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.shortvideo.adapter.BeautyPagerAdapter;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.shortvideo.widget.ScrollableViewpager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.filter.api.FilterContract;

public class ScrollFilterDelegate extends BaseLifecycle implements FilterContract.FilterListener {
    /**
     * Sent with each scroll step: SAME when the reported left page is still the page where
     * dragging began, CHANGE otherwise.
     */
    public static int DIRECTION_SAME = 1;
    public static int DIRECTION_CHANGE = 2;
    private ScrollableViewpager viewPager;
    private TextView descView;
    private FilterController filterController;
    private FilterContract.FilterPresenter presenter;
    private boolean filterEnabled;
    private boolean filterLoaded;
    /**
     * Stays at -1 until the first drag, so scroll steps before any drag are reported as
     * DIRECTION_CHANGE.
     */
    private int lastPosition = -1;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (presenter != null) {
                // lastPosition holds the page that was current when dragging started
                int direction;
                // ViewPager reports the left of the two visible pages. Dragging from page 3 toward
                // page 4 reports 3, which gives SAME. Dragging from 3 toward 2 reports 2, which
                // gives CHANGE.
                if(lastPosition == position) {
                    direction = DIRECTION_SAME;
                }else {
                    direction = DIRECTION_CHANGE;
                }
                presenter.onPageScrolled(position, positionOffset, positionOffsetPixels, direction);
            }
        }



        @Override
        public void onPageSelected(int position) {
            if (presenter != null) {
                presenter.onPageSelected(position);
            }
            // descView is already bound because the listener is only added after onViewCreated has
            // set it.
            descView.setText(filterController.getFilterName(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // While hidden, scroll states leave both lastPosition and the label as they are.
            if (!hidden) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    lastPosition = viewPager.getCurrentItem();
                }
                // The name label shows during dragging and settling and hides again once the pager
                // is idle.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    filterLoaded = false;
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public ScrollFilterDelegate(Activity activity, FilterContract.FilterPresenter presenter) {
        super(activity);
        this.presenter = presenter;
        this.filterController = presenter.getFilterController();
        this.filterEnabled = presenter.isFilterEnabled();
        this.presenter.setListener(this);
        if (Logger.DEBUG) {
            Logger.debug("SvScrollFilterDelegate", "filter load: " + filterEnabled);
        }
    }

    @Override
    public int getId() {
        return 9;
    }

    /**
     * The host hands in the page's root view; the panel keeps only its pager as rootView.
     */
    @Override
    public void attachView(View view) {
        onViewCreated(view);
    }

    public void onViewCreated(View view) {
        rootView = view.findViewById(R.id.sv_scroll_filter_vp);
        viewPager = (ScrollableViewpager) rootView;
        descView = (TextView) view.findViewById(R.id.sv_scroll_filter_desc);
        // Makes the pager scrollable and visible before the adapter is installed.
        onHiddenChanged(false);
        setupPager();
    }

    private void setupPager() {
        if (filterEnabled) {
            filterLoaded = true;
            viewPager.setAdapter(new BeautyPagerAdapter(filterController, getActivity()));
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    public boolean shouldInterceptBack() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Guards against calls made before a view is bound. viewPager is the same object as
        // rootView.
        if (rootView != null) {
            viewPager.setScrollable(!hidden);
            viewPager.setVisibility(hidden ? View.GONE : View.VISIBLE);
            if (hidden) {
                descView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The page listener was only added when filtering was enabled, so it is only removed in
        // that case.
        if (filterEnabled && viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // Clearing the presenter makes any later scroll or selection callback skip it.
        presenter = null;
    }

    @Override
    public void onFilterSelected(int position) {
        if (rootView != null) {
            // Jumps without animation. If the page changes, the pager's onPageSelected runs and
            // reports the page back to the presenter and updates the label.
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onPositionReset(int position) {

    }
}
