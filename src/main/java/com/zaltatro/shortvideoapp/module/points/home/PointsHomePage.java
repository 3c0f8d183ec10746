/*
 * Runs the points-store home screen. attachView binds the views and shows a loading spinner until
 * the first points result arrives. The first call to showPoints hides the spinner, builds a
 * ViewPager with two pages, spending first and earning second, and gives it custom tabs. Each
 * result is then forwarded to every page that implements DataConsumer. The pages receive a header
 * offset derived from the sticky layout's top height, and that offset is pushed again once the
 * layout has been measured. attachView must run before showPoints, setupPages or setHeaderOffset,
 * since those use the views it binds.
 */
package com.zaltatro.shortvideoapp.module.points.home;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.widget.DkLoadingView;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.widget.StickyNavLayout;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.points.SvPointsBaseRvFragment;
import com.zaltatro.shortvideoapp.module.points.contract.DataConsumer;
import com.zaltatro.shortvideoapp.module.points.contract.PointsHomeView;
import com.zaltatro.shortvideoapp.module.points.contract.PointsMainView;
import com.zaltatro.shortvideoapp.module.points.contract.PointsPresenter;
import com.zaltatro.shortvideoapp.module.points.costpoints.SvCostPointsFragment;
import com.zaltatro.shortvideoapp.module.points.earnpoints.SvEarnPointsFragment;
import com.zaltatro.shortvideoapp.module.points.entity.SvPointHomeEntity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城首页
 */
public class PointsHomePage extends BasePointsPresenter implements Handler.Callback, PointsMainView {
    private StickyNavLayout stickyNavLayout;
    private View headerView;
    private View aboutMeImageView;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private StickyNavLayout.ScrollListener scrollListener;
    private PointsPagerAdapter pagerAdapter;
    private SparseArray<TabItem> tabItems;
    private PointsPresenter presenter;
    private DkLoadingView loadingView;
    private View vipDescriptionView;

    @Override
    public void attachPresenter(Object presenter) {
        setPresenter((PointsPresenter) presenter);
    }

    @Override
    public void accept(SvPointHomeEntity points) {
        showPoints(points);
    }

    public PointsHomePage(Activity activity, StickyNavLayout.ScrollListener scrollListener) {
        super(activity);
        this.scrollListener = scrollListener;
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        this.stickyNavLayout = (StickyNavLayout) rootView.findViewById(R.id.sv_sticky_layout);
        // The sticky layout is made non-scrollable before the scroll listener is set.
        stickyNavLayout.setCanScroll(false);
        this.headerView = findView(rootView, R.id.sv_header);
        this.aboutMeImageView = findView(rootView, R.id.sv_about_me_image);
        this.viewPager = (ViewPager) findView(rootView, R.id.sv_view_pager);
        this.tabLayout = (SmartTabLayout) findView(rootView, R.id.sv_tab);
        stickyNavLayout.setScrollListener(scrollListener);
        this.loadingView = (DkLoadingView) rootView.findViewById(R.id.sv_loading);
        this.vipDescriptionView = rootView.findViewById(R.id.sv_point_vip_description_iv);
        vipDescriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.onEvent("dk_Integral_exchangeprizes_click", StatisticsParams.create());
                ToastUtils2.makeTextToastWithDuration(activity, "马上就能兑现啦！积分先囤起来", Toast.LENGTH_SHORT);
            }
        });
        // The page starts in the loading state, with the sticky layout and description hidden,
        // until showPoints calls hideLoading.
        showLoading();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.show();
        stickyNavLayout.setVisibility(View.INVISIBLE);
        vipDescriptionView.setVisibility(View.INVISIBLE);
    }

    public void hideLoading() {
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        stickyNavLayout.setVisibility(View.VISIBLE);
        vipDescriptionView.setVisibility(View.VISIBLE);
    }


    /**
     * Only the adapter and its fragments are built once; setting the adapter, the listeners and
     * the tab views runs again on every call, so each showPoints rebinds the pager and recreates
     * the tabs.
     */
    public void setupPages() {
        if (pagerAdapter == null) {
            List<SvPointsBaseRvFragment> subFragments = new ArrayList<>();
            int height = stickyNavLayout.getTopOffsetHeight();
            // Page height is the screen height minus the header's top offset; for example, with a
            // 1920px screen and a 600px offset, the pages get 1320.
            int rvHeight = ScreenUtils.getScreenHeight(getActivity()) - height;
            // A zero offset means the layout has not been measured yet, so the full screen height
            // goes to the pages now, and the posted task recomputes the height after layout and
            // pushes it through setHeaderOffset.
            if (height == 0) {
                // currently the view content is still not created
                stickyNavLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        int rvHeight = ScreenUtils.getScreenHeight(getActivity()) - stickyNavLayout.getTopOffsetHeight();
                        setHeaderOffset(rvHeight);
                    }
                });
            }
            SvEarnPointsFragment earnFragment = SvEarnPointsFragment.newInstance(new Bundle(), rvHeight);
            earnFragment.setPresenter(presenter);
            SvCostPointsFragment costFragment = SvCostPointsFragment.newInstance(new Bundle(), rvHeight);
            costFragment.setPresenter(presenter);
            // The order fixes the positions: 0 is spending and 1 is earning, which handleMessage
            // and the slide rule below rely on.
            subFragments.add(costFragment);
            subFragments.add(earnFragment);
            pagerAdapter = new PointsPagerAdapter(((FragmentActivity) getActivity()).getSupportFragmentManager());
            pagerAdapter.setPages(subFragments);
        }
        viewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count (2), so both fragments stay alive and keep
        // receiving data.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (tabItems != null) {
                    int size = tabItems.size();
                    for (int i = 0; i < size; i++) {
                        // Index i is compared with the position, which holds because the tab views
                        // are stored under keys 0 to n-1.
                        tabItems.valueAt(i).setSelectedState(i == position);
                    }
                }
                Activity activity = getActivity();
                if (activity instanceof AbsSlideFragmentActivity) {
                    AbsSlideFragmentActivity slideFragmentActivity = (AbsSlideFragmentActivity) activity;
                    // The activity's sliding is enabled only while page 0 is selected.
                    slideFragmentActivity.setSlidingEnabled(position == 0);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // tab init
        SmartTabLayout.TabProvider customTabView = new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                // The map is created lazily; a rebuild replaces each entry at the same position
                // with the new tab view.
                if (tabItems == null) {
                    tabItems = new SparseArray<>();
                }
                PointsHomePage.TabItem tabItem = PointsHomePage.TabItem.create(container, adapter.getPageTitle(position));
                // The initial selected style comes from the current item, because onPageSelected
                // does not fire for the page shown first.
                tabItem.setSelectedState(position == viewPager.getCurrentItem());
                tabItems.put(position, tabItem);
                return tabItem.getView();
            }
        };
        tabLayout.setCustomTabView(customTabView);
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {

            }
        });
        tabLayout.setViewPager(viewPager);
    }

    public void setPresenter(PointsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Loading is hidden and pages built before forwarding, so every page that implements
     * DataConsumer gets the result on each call.
     */
    public void showPoints(SvPointHomeEntity results) {
        hideLoading();
        setupPages();
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment page = pagerAdapter.getItem(i);
                if (page instanceof DataConsumer) {
                    @SuppressWarnings("unchecked")
                    DataConsumer<SvPointHomeEntity> resultView = (DataConsumer<SvPointHomeEntity>) page;
                    resultView.accept(results);
                }
            }
        }
    }


    /**
     * Does nothing before the adapter exists; otherwise it forwards the offset to each page that
     * is an SvPointsBaseRvFragment.
     */
    public void setHeaderOffset(int offset) {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment page = pagerAdapter.getItem(i);
                if (page instanceof SvPointsBaseRvFragment) {
                    SvPointsBaseRvFragment scrollFragment = (SvPointsBaseRvFragment) page;
                    scrollFragment.onOffsetChanged(offset);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                viewPager.setCurrentItem(1);
            }
            break;
            default:
                break;
        }
        return false;
    }

    /**
     * Holds the inflated tab view with its title and indicator, so the selection style can be
     * changed later without new lookups.
     */
    static class TabItem {
        View itemView;
        TextView titleView;
        View indicatorView;

        public TabItem(View itemView) {
            this.itemView = itemView;
            this.titleView = (TextView) itemView.findViewById(R.id.tab_title_tv);
            this.indicatorView = itemView.findViewById(R.id.tab_indicator);
        }

        public static TabItem create(ViewGroup container, CharSequence title) {
            LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
            View view = layoutInflater.inflate(R.layout.sv_point_tab_item_layout, container, false);
            TabItem tabItem = new TabItem(view);
            tabItem.titleView.setText(title);
            return tabItem;
        }

        /**
         * A selected tab shows its indicator and bold dark title; an unselected tab hides the
         * indicator and uses a normal grey title.
         */
        public void setSelectedState(boolean selected) {
            itemView.setSelected(selected);
            indicatorView.setVisibility(selected ? View.VISIBLE : View.GONE);
            titleView.setTypeface(Typeface.DEFAULT, selected ? Typeface.BOLD : Typeface.NORMAL);
            titleView.setTextColor(selected ? 0xff1f1f1f : 0xff999999);
        }

        public View getView() {
            return this.itemView;
        }
    }

    /**
     * getItem returns the stored fragment instances rather than new ones, so the fragments that
     * showPoints and setHeaderOffset reach are the same ones the adapter holds.
     */
    static class PointsPagerAdapter extends FragmentStatePagerAdapter {

        private List<SvPointsBaseRvFragment> pages = new ArrayList<>();

        public PointsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The current pages are always replaced; a null or empty list leaves the adapter with zero
         * pages, and observers are notified either way.
         */
        public void setPages(List<SvPointsBaseRvFragment> data) {
            pages.clear();
            if (data != null && !data.isEmpty()) {
                pages.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each tab title comes from its fragment's getTitle.
            return pages.get(position).getTitle();
        }
    }

}
