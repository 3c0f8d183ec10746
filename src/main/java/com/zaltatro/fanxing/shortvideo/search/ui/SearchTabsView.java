/*
 * Builds and runs the result area: a pager of SVSearchResultFragment pages, one per result type,
 * with custom tab views in a SmartTabLayout. onViewClick must run before show, since it finds the
 * layout; until it runs the fragment list is empty, so searches and hot data reach no page. A
 * search clears and re-runs the keyword in every fragment. Each tab change restyles the tabs,
 * allows the host's sliding only on the first tab, stops audio when leaving the type 1 tab, and
 * reports an exposure event. Hot tags tapped inside a page come back through onTagClick as a new
 * search.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.SwipeViewPage;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.search.adapter.SearchHotAdapter;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchHotEntity;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchTabsView implements SearchHotAdapter.OnTagClickListener, SearchPageContract.SearchResultView {
    /**
     * Page i of the pager is element i; the pager adapter holds this same list.
     */
    private List<SVSearchResultFragment> resultFragments = new ArrayList<SVSearchResultFragment>();
    private SearchPageContract.KeywordListener presenter;
    private SmartTabLayout tabLayout;
    private SwipeViewPage viewPager;
    private FragmentStatePagerAdapter pagerAdapter;
    private View resultLayout;
    /**
     * Tab holders keyed by position, filled as SmartTabLayout asks the provider for each tab.
     */
    private SparseArray<TabViewHolder> tabViews;
    private Activity activity;
    private int from;

    public SearchTabsView(Activity activity, SearchPageContract.KeywordListener presenter, int from) {
        this.presenter = presenter;
        this.activity = activity;
        this.from = from;
    }

    @Override
    public void onViewClick(View v) {
        resultLayout = v.findViewById(R.id.dk_id_search_result_layout);

        tabLayout = (SmartTabLayout) v.findViewById(R.id.dk_sv_search_tab);
        viewPager = (SwipeViewPage) v.findViewById(R.id.dk_sv_search_view_pager);
        this.createFragments();
        pagerAdapter = new ResultsPagerAdapter(((FragmentActivity) activity).getSupportFragmentManager(), resultFragments);

        viewPager.setAdapter(pagerAdapter);
        // Keeps every page in memory, so no fragment is dropped while swiping between tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ScreenUtils.hideKeyboard(activity);
                if (tabViews != null) {
                    int count = tabViews.size();
                    // Index i equals the key because the keys are the positions 0 to count-1, so
                    // valueAt(i) is the holder for tab i.
                    for (int i = 0; i < count; i++) {
                        TabViewHolder viewHolder = tabViews.valueAt(i);
                        viewHolder.updateSelected(i == position);
                    }
                }
                if (activity instanceof AbsSlideFragmentActivity) {
                    AbsSlideFragmentActivity slideFragmentActivity = (AbsSlideFragmentActivity) activity;
                    // Sliding the host is allowed only on tab 0; SearchHintView.showHints turns it
                    // on again.
                    slideFragmentActivity.setSlidingEnabled(position == 0);
                }
                // stop audio playback when another tab than the audio tab is selected.
                updateFragmentOnSelect(position);
                // report exposure
                reportExpose(position);
            }
        });
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            // Each tab is inflated with its tips label hidden, titled from the pager adapter, and
            // marked selected if it is the current page.
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                if (tabViews == null) {
                    tabViews = new SparseArray<>();
                }
                View view = LayoutInflater.from(activity).inflate(R.layout.sv_mine_tab_item_layout,
                        container, false);
                view.findViewById(R.id.tab_tips_tv).setVisibility(View.GONE);
                TabViewHolder tabItem = new TabViewHolder(view);
                tabItem.titleView.setText(pagerAdapter.getPageTitle(position));
                tabItem.updateSelected(position == viewPager.getCurrentItem());
                tabViews.put(position, tabItem);
                return tabItem.getView();
            }
        });
        // The tab views above are requested from the provider once the pager is attached here.
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    /**
     * Moving to a tab that is not type 1 hides the adapter of each type 1 fragment and stops the
     * shared AudioPlaybackManager. Selecting a type 1 tab makes its adapter visible again.
     */
    public void updateFragmentOnSelect(int position) {
        SVSearchResultFragment fragment = resultFragments.get(position);
        if (fragment.getType() != 1) {
            for (SVSearchResultFragment resultFragment : resultFragments) {
                if (resultFragment.getType() == 1) {
                    resultFragment.setAdapterVisible(false);
                    AudioPlaybackManager.getInstance().stop();
                }
            }
        } else {
            fragment.setAdapterVisible(true);
        }
    }

    /**
     * Type 1 reports the audio event, 3 video, 4 user and 5 bunch, and any other type falls back
     * to the video event. The value is "1" for an empty list and "2" otherwise. For example, with
     * from 136, tab 0 is type 5, so show() reports the bunch event.
     */
    private void reportExpose(int position) {
        SVSearchResultFragment fragment = resultFragments.get(position);
        String event = "dk_search_video_list_result_expose";
        switch (fragment.getType()) {
            case 1: {
                event = "dk_search_audio_list_result_expose";
                break;
            }
            case 3: {
                event = "dk_search_video_list_result_expose";
                break;
            }
            case 4: {
                event = "dk_search_user_list_result_expose";
                break;
            }
            case 5: {
                event = "dk_search_bunch_list_result_expose";
                break;
            }
        }
        StatisticsReporter.report(event, fragment.isAdapterEmpty() ? "1" : "2");
    }

    @Override
    public void searchKeyword(String keyword) {
        Iterator<SVSearchResultFragment> iterator = resultFragments.iterator();
        while (iterator.hasNext()) {
            SVSearchResultFragment fragment = iterator.next();
            // Each fragment drops its previous keyword before the new search.
            fragment.clearKeyword();
            fragment.search(keyword);
        }
    }

    @Override
    public void show() {
        resultLayout.setVisibility(View.VISIBLE);
        // Exposure is reported for tab 0 whichever tab is current.
        reportExpose(0);
    }

    @Override
    public void hide() {
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * State pager over the shared fragment list; titles come from each fragment.
     */
    private static class ResultsPagerAdapter extends FragmentStatePagerAdapter {
        private List<SVSearchResultFragment> fragments;

        public ResultsPagerAdapter(FragmentManager fm, List<SVSearchResultFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SVSearchResultFragment fragment = fragments.get(position);
            return fragment.getTitle();
        }
    }

    /**
     * Rebuilt on every onViewClick. When from is 136 the tab order is types 5, 3, 1, 4 and only
     * the type 1 page gets setSource(from); otherwise the order is 3, 5, 1, 4 and no source is
     * set.
     */
    private void createFragments() {
        if (resultFragments == null)
            resultFragments = new ArrayList<SVSearchResultFragment>();
        resultFragments.clear();
        if (136 == from) {
            SVSearchResultFragment chuanchuanFragment = SVSearchResultFragment.newInstance(5);
            resultFragments.add(chuanchuanFragment);
            SVSearchResultFragment videoFragment = SVSearchResultFragment.newInstance(3);
            resultFragments.add(videoFragment);
            SVSearchResultFragment musicFragment = SVSearchResultFragment.newInstance(1);
            musicFragment.setSource(from);
            resultFragments.add(musicFragment);
            SVSearchResultFragment userFragment = SVSearchResultFragment.newInstance(4);
            resultFragments.add(userFragment);
        } else {
            SVSearchResultFragment videoFragment = SVSearchResultFragment.newInstance(3);
            resultFragments.add(videoFragment);
            SVSearchResultFragment chuanchuanFragment = SVSearchResultFragment.newInstance(5);
            resultFragments.add(chuanchuanFragment);
            SVSearchResultFragment musicFragment = SVSearchResultFragment.newInstance(1);
            resultFragments.add(musicFragment);
            SVSearchResultFragment userFragment = SVSearchResultFragment.newInstance(4);
            resultFragments.add(userFragment);
        }

        // This view is set as every page's listener; onTagClick turns a tapped tag into a search
        // through the presenter.
        for (SVSearchResultFragment fragment : resultFragments) {
            fragment.setListener(this);
        }
    }

    @Override
    public void onTagClick(String tag) {
        presenter.search(tag);
    }

    @Override
    public void showHotInfo(SearchHotEntity entity) {
        // Every page receives the same hot-word entity.
        for (SVSearchResultFragment fragment : resultFragments) {
            fragment.bindHot(entity);
        }
    }

    static class TabViewHolder {
        View tabView;
        TextView titleView;
        TextView tipsView;
        View indicatorView;

        public TabViewHolder(View itemLayout) {
            tabView = itemLayout;
            titleView = (TextView) itemLayout.findViewById(R.id.tab_title_tv);
            tipsView = (TextView) itemLayout.findViewById(R.id.tab_tips_tv);
            indicatorView = itemLayout.findViewById(R.id.tab_indicator);
        }

        /**
         * Selection sets the view's selected state, a fake-bold title and a visible indicator; the
         * tips label is left as it is.
         */
        public void updateSelected(boolean selected) {
            tabView.setSelected(selected);
            TextPaint paint = titleView.getPaint();
            paint.setFakeBoldText(selected);
            indicatorView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        public View getView() {
            return tabView;
        }
    }
}
