/*
 * Owns the audio collection's pull-to-refresh frame, sticky scroll layout and tabbed ViewPager,
 * and turns their callbacks into facade events. The constructor reads the audio type from
 * AudioCollectionCacheService, picks the tab list for it and builds the fragments and adapter at
 * once. onViewClick must then run with the inflated root to bind the views, and reset may only be
 * called after that, since it looks up header icons on the stored root. When reset sees a new
 * audio type it rebuilds the tabs, with TabPageRefreshAdapter swapping the fragments out of the
 * FragmentManager. setLoadingEnabled passes an active flag on to every list fragment in the
 * adapter.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.ImageViewCompat;
import com.zaltatro.fanxing.core.widget.ptr.PtrClassicFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrHandler;
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtil;
import com.zaltatro.shortvideo.widget.AudioStickyNavLayout;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.Presenter;
import com.zaltatro.shortvideoapp.common.presenter.ViewEventAdapter;
import com.zaltatro.shortvideoapp.module.audiocollection.model.AudioCollectionCacheService;
import com.zaltatro.shortvideoapp.module.homepage.classify.ClassifyProvider;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;

import java.util.ArrayList;
import java.util.List;

public class AudioContentView extends ViewEventAdapter implements AudioListContract.ListPresenter {
    private ViewPager viewPager;
    private TabPageRefreshAdapter pagerAdapter;
    private List<FragClassifyEntity> fragClassifies;
    private AudioStickyNavLayout stickyNavLayout;
    private Facade facade;
    private PtrClassicFrameLayout refreshLayout;
    private View rootView;
    /**
     * The audio type the current tabs were built for; reset compares it with the cache service to
     * decide whether to rebuild.
     */
    private int audioType;

    public AudioContentView(Facade facade, Presenter p) {

        super(p);
        this.facade = facade;

        AudioCollectionCacheService audioModel = facade.getService(AudioCollectionCacheService.class);
        audioType = audioModel.getAudioType();
        Logger2.log("AudioContentView AudioType: " + audioType);
        // Type 1 gets the montage tab set and every other type gets the plain audio tabs; reset
        // repeats this same choice.
        if (audioType == 1) {
            fragClassifies = ClassifyProvider.getAudioMontageClassifies();
        } else {
            fragClassifies = ClassifyProvider.getAudioClassifies();
        }
        // Fragments are created here, before any view exists, so the adapter is ready when
        // onViewClick attaches it. The cast requires the host activity to be a FragmentActivity.
        pagerAdapter = new TabPageRefreshAdapter(((FragmentActivity) facade.getActivity()).getSupportFragmentManager(), createFragments());
    }

    @Override
    public void onViewClick(View rootView) {

        // Kept so that reset can later find the header icons.
        this.rootView = rootView;
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.sv_audio_collection_ptr_classic_framelayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts while the sticky layout is scrolled fully to the top; a pull
                // further down the list scrolls the content instead.
                return stickyNavLayout.getScrollY() == 0;

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Starting a refresh only dispatches 1508; this class loads no data itself.
                facade.dispatchEvent(1508, null);
            }

        });
        refreshLayout.setRefreshEnabled(true);

        stickyNavLayout = (AudioStickyNavLayout) rootView.findViewById(R.id.sv_audio_collection_nested_scrollview);
        stickyNavLayout.setScrollListener(new AudioStickyNavLayout.ScrollListener() {
            @Override
            public void onScroll(int l, int t) {
                Bundle bundle = new Bundle();
                // The flag is true once the scroll offset reaches the top view height, meaning the
                // header has scrolled out. For example, with a 400px top view, t=399 sends false
                // and t=400 sends true.
                if (t >= stickyNavLayout.getTopViewHeight()) {
                    bundle.putBoolean("extra_key_boolean", true);
                } else {
                    bundle.putBoolean("extra_key_boolean", false);
                }
                facade.dispatchEvent(1511, bundle);
            }

            @Override
            public void onScrollBy(int y) {

            }

            @Override
            public void onScrollEnd() {

            }
        });

        viewPager = (ViewPager) this.rootView.findViewById(R.id.sv_view_pager);
        // Keeps one page alive on each side of the current one.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, false);
        //监听viewpager的切换
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_key_int", position);
                // AudioContentPresenter and AudioHeaderPresenter both handle 1506, to select the
                // tab and to update the header's tab state.
                facade.dispatchEvent(1506, bundle);
                Bundle tempBundle = new Bundle();
                // The host gets false for the second tab (position 1) and true for every other
                // tab.
                if (position == 1) {
                    tempBundle.putBoolean("extra_key_boolean", false);
                } else {
                    tempBundle.putBoolean("extra_key_boolean", true);
                }
                facade.getHost().dispatchEvent(1507, tempBundle);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        View mTitle = this.rootView.findViewById(R.id.fx_audio_poplayer_title_layout);
        View mTabView = this.rootView.findViewById(R.id.sv_tab);
        StatusBarUtil.adjustStatusBarView(facade.getActivity(), mTitle.findViewById(R.id.sv_audio_poplayer_stubs_view));

        ImageViewCompat titleBack = (ImageViewCompat) this.rootView.findViewById(R.id.fx_auido_poplayer_back);
        ImageViewCompat titleShare = (ImageViewCompat) this.rootView.findViewById(R.id.fx_auido_poplayer_share);
        // Only type 1 swaps in the black icons. Only then is the share button shown, and only when
        // the config value sv_strand_video_share_show equals 1. Other types keep the icons and
        // visibility from the layout.
        if (audioType == 1) {
            titleBack.setImageResource(R.drawable.dk_pub_topbat_icon_return_black_40x40);
            titleShare.setImageResource(R.drawable.dk_pub_topbar_icon_share_black_40x40);

            /*分享配置*/
            if (DKConfigHelper.getInt("sv_strand_video_share_show", 0) == 1){
                titleShare.setVisibility(View.VISIBLE);
            }else{
                titleShare.setVisibility(View.GONE);
            }
        }

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Sizes the pager to fill the screen below the title and the tab bar, which needs both to
        // declare fixed pixel heights. For example, a 1920 screen with a 144 title and a 120 tab
        // bar gives 1656.
        params.height = ScreenUtils.getScreenHeight(facade.getActivity()) - mTitle.getLayoutParams().height - mTabView.getLayoutParams().height;
        viewPager.setLayoutParams(params);
    }

    @Override
    public void selectTab(int index) {
        // Ignored until onViewClick has bound the pager.
        if (viewPager != null) {
            viewPager.setCurrentItem(index, false);
        }
    }

    @Override
    public void refresh() {
        // Does nothing before onViewClick has set the refresh frame.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * 切换数据源
     */
    @Override
    public void reset() {
        AudioCollectionCacheService audioModel = facade.getService(AudioCollectionCacheService.class);
        // Runs only when the cached audio type differs from the one the tabs were built for, so
        // repeated 1503 events for the same type leave the pager untouched. rootView must already
        // be set by onViewClick.
        if (audioType != audioModel.getAudioType()) {
            audioType = audioModel.getAudioType();
            Logger2.log("AudioContentView AudioType: " + audioType);

            // Every switch rebuilds the tabs. Only a switch to type 1 swaps in the black header
            // icons.
            {
                ImageViewCompat titleBack = (ImageViewCompat) this.rootView.findViewById(R.id.fx_auido_poplayer_back);
                ImageViewCompat titleShare = (ImageViewCompat) this.rootView.findViewById(R.id.fx_auido_poplayer_share);
                if (audioType == 1) {
                    titleBack.setImageResource(R.drawable.dk_pub_topbat_icon_return_black_40x40);
                    titleShare.setImageResource(R.drawable.dk_pub_topbar_icon_share_black_40x40);

                    /*分享配置*/
                    if (DKConfigHelper.getInt("sv_strand_video_share_show", 0) == 1){
                        titleShare.setVisibility(View.VISIBLE);
                    }else{
                        titleShare.setVisibility(View.GONE);
                    }
                }

                if (audioType == 1) {
                    fragClassifies = ClassifyProvider.getAudioMontageClassifies();
                } else {
                    fragClassifies = ClassifyProvider.getAudioClassifies();
                }

                // The old fragments are removed from the manager before the new list goes in.
                pagerAdapter.updateFragments(createFragments());

                String statFrom = "1";
                int from = audioModel.getFrom();
                // A from value of 11 or 12 keeps the current tab and reports source 1. Any other
                // value jumps to the second tab and reports source 2.
                if (from == 11 || from == 12) {
                    statFrom = "1";
                } else {
                    viewPager.setCurrentItem(1, false);
                    statFrom = "2";
                }
                StatisticsReporter.reportEvent("dk_music_collection_show", audioModel.getAudioEntity().audio_id + "", statFrom);
                // The new fragments have not received an active flag yet, so they are switched on
                // here.
                setLoadingEnabled(true);
            }
        }
    }

    @Override
    public void setLoadingEnabled(boolean enable) {
        if (pagerAdapter != null) {
            List<Fragment> list = pagerAdapter.fragments;
            // Fragments of other classes are skipped; the two list fragment types take the same
            // flag through differently named calls.
            for (Fragment fragment : list) {
                if (fragment instanceof AudioSubListFragment) {
                    ((AudioSubListFragment) fragment).setActive(enable);
                }

                if (fragment instanceof AudioMontageSubListFragment) {
                    ((AudioMontageSubListFragment) fragment).updateActive(enable);
                }
            }
        }
    }

    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>(0);
        int length = fragClassifies.size();
        for (int i = 0; i < length; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_index", i);
            FragClassifyEntity entity = fragClassifies.get(i);
            // Each fragment is built from its class path, with its position in the fragment_index
            // argument, so list position i matches tab i.
            Fragment fragment = Fragment.instantiate(facade.getActivity(), entity.getFragClassPath(), bundle);
            if (!fragments.contains(fragment)) {
                fragments.add(fragment);
            }
        }
        return fragments;
    }

    /**
     * FragmentPagerAdapter reattaches any fragment it finds under its tag, so swapping the list
     * alone would bring back the old pages. This adapter records each tag it creates so that
     * updateFragments can remove those fragments first.
     */
    public class TabPageRefreshAdapter extends FragmentPagerAdapter {
        /**
         * Package-visible so that setLoadingEnabled can walk the current pages.
         */
        List<Fragment> fragments;
        private FragmentManager fragmentManager;
        private List<String> fragmentTags;

        public TabPageRefreshAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragmentTags = new ArrayList<String>();
            this.fragmentManager = fm;
            this.fragments = fragments;
        }

        /**
         * 移除已添加的Fragment后替换数据源
         *
         * @param updatedFragments
         */
        public void updateFragments(List<Fragment> updatedFragments) {
            if (fragmentTags != null) {
                FragmentTransaction removeFragmentTransaction = fragmentManager.beginTransaction();
                for (int i = 0; i < fragmentTags.size(); i++) {
                    // Each recorded tag is looked up and its fragment removed in a single
                    // transaction.
                    removeFragmentTransaction.remove(fragmentManager.findFragmentByTag(fragmentTags.get(i)));
                }
                removeFragmentTransaction.commitAllowingStateLoss();
                // Runs the removal now, so the base class's tag lookups during the following
                // notifyDataSetChanged miss and fall back to getItem on the new list.
                fragmentManager.executePendingTransactions();
                fragmentTags.clear();
            }
            this.fragments = updatedFragments;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        // 用来获取currentItem,Fragment的T a g．
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A tag is recorded each time a position is instantiated; getItemId defaults to the
            // position.
            fragmentTags.add(buildItemTag(container.getId(), getItemId(position)));
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Shows the fragment again in case destroyItem hid it earlier.
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = fragments.get(position);
            // Hides the fragment instead of detaching it, and does not call super, so pages that
            // leave the offscreen range stay added to the manager.
            fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged,
            // which updateFragments relies on.
            return PagerAdapter.POSITION_NONE;
        }

        private String buildItemTag(int viewId, long id) {
            // Matches the tag format that FragmentPagerAdapter gives the fragments it adds.
            return "android:switcher:" + viewId + ":" + id;
        }
    }
}
