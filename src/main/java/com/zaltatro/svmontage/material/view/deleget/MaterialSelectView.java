/*
 * Runs the material-selection screen. It builds a three-tab pager of material fragments, an
 * overlay container for a catalog fragment and an overlay for a search fragment, and wires every
 * one of them to the same selection collection, presenter and RecycledViewPool. The toolbar
 * callbacks open and close the two overlays. While a stored preference allows it, a 5-second idle
 * timer on the handler shows a guide dialog once; touches on the root layout restart that timer.
 * JobResultEvent handling reports publish statistics and writes the returned video id into the
 * matching draft session. selectedCollection must be set before attachView and onResume, because
 * both read it.
 */
package com.zaltatro.svmontage.material.view.deleget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.fanxing.common.widget.InterceptLayout;
import com.zaltatro.fanxing.common.widget.SwipeViewPage;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.search.ui.material.MaterialContentHost;
import com.zaltatro.shortvideo.common.base.CommonApplication;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.widget.tab.MagicIndicator;
import com.zaltatro.shortvideo.widget.tab.ViewPagerHelper;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.CommonNavigator;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.abs.IPagerIndicator;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.abs.IPagerTitleView;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.contract.MaterialDataSource;
import com.zaltatro.svmontage.material.contract.ToolbarContract;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.selection.SelectionSpec;
import com.zaltatro.svmontage.material.session.DraftHelper;
import com.zaltatro.svmontage.material.view.fragment.AbsMaterialFragment;
import com.zaltatro.svmontage.material.view.fragment.SearchMaterialFragment;
import com.zaltatro.svmontage.material.view.wigter.SelectMaterialGuideView;
import com.zaltatro.svmontage.upload.event.JobResultEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: 素材选择页面
 */

public class MaterialSelectView extends BaseLifecycle implements ToolbarContract.ToolbarListener {
    private SwipeViewPage viewPager;
    private FragmentStatePagerAdapter pagerAdapter;
    /**
     * MaterialPagerAdapter keeps this same list, so list order is tab order and must match the
     * order of titles.
     */
    private List<AbsMaterialFragment> fragments = new ArrayList<>();
    /**
     * Read by the tab adapter, so index i labels the fragment at index i in fragments.
     */
    private List<String> titles = new ArrayList<>();

    /**
     * Hosts the catalog fragment. Its visibility drives isEnabled and blocks the selection guide.
     */
    private FrameLayout container;
    /**
     * Hosts the search fragment. While it is visible, the selection guide is also blocked.
     */
    private View searchContainer;
    private View materialLayout;

    private InterceptLayout rootLayout;
    private MaterialDataSource selectedCollection;
    private AbsMaterialFragment catalogFragment;
    private Fragment searchFragment;

    private ToolbarContract.ToolbarController presenter;
    private RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * Starts from the stored preference. showSelectGuide clears it and saves false, so after that
     * the timer is no longer scheduled.
     */
    private boolean showTip;
    // Message 250 fires after the idle delay and shows the multi-select guide
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // SelectionEvent is posted before the guide is attempted, so listeners hear it even
            // when the guide conditions fail.
            if (msg.what == 250) {
                EventBus.getDefault().post(new SelectionEvent());
                showSelectGuide();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void attachPresenter(Object presenter) {
        // The object must be a ToolbarContract.ToolbarController, or the cast in setPresenter
        // throws.
        setPresenter((Presenter) presenter);
    }

    public MaterialSelectView(Activity activity) {
        super(activity);
        // Defaults to true, so the guide is armed until showSelectGuide first passes its checks.
        showTip = PreferenceUtil.getBoolean("show_bunch_select_material_tip", true);
    }

    /**
     * Called from attachView. presenter and selectedCollection must already be set, because each
     * fragment receives them here and does not see later reassignments of these fields.
     */
    private void initFragments() {
        titles.add("精选素材");
        titles.add("我喜欢的");
        titles.add("我的作品");

        // One pool is shared by the tab, catalog and search fragments, so item views can be reused
        // across lists. Capacity is raised to 40 for view types 0 and 4.
        recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(0, 40);
        recycledViewPool.setMaxRecycledViews(4, 40);

        AbsMaterialFragment recommendFragment = AbsMaterialFragment.createInstance(1);
        recommendFragment.setSelectedCollection(selectedCollection);
        recommendFragment.setPlayerView(new MaterialPlayerView(getContext()));
        recommendFragment.setPresenter(presenter);
        recommendFragment.setRecycledViewPool(recycledViewPool);
        fragments.add(recommendFragment);

        AbsMaterialFragment likeFragment = AbsMaterialFragment.createInstance(2);
        likeFragment.setSelectedCollection(selectedCollection);
        likeFragment.setPlayerView(new MaterialPlayerView(getContext()));
        likeFragment.setPresenter(presenter);
        likeFragment.setRecycledViewPool(recycledViewPool);
        fragments.add(likeFragment);

        AbsMaterialFragment mineFragment = AbsMaterialFragment.createInstance(3);
        mineFragment.setSelectedCollection(selectedCollection);
        mineFragment.setPlayerView(new MaterialPlayerView(getContext()));
        mineFragment.setPresenter(presenter);
        mineFragment.setRecycledViewPool(recycledViewPool);
        fragments.add(mineFragment);
    }

    @Override
    public void attachView(View parent) {
        // The order matters: fragments must exist before setupPager wraps them, bindViews must set
        // viewPager before setupTabs binds the indicator to it, and the tip timer starts last,
        // once the pager and overlays exist.
        super.attachView(parent);
        initFragments();
        bindViews(parent);
        setupTabs(parent);
        setupPager();

        setupInterceptLayout(parent);
    }

    /**
     * The listener is installed only while the tip is enabled, and it returns false so touches
     * still reach the children. ACTION_DOWN cancels a pending guide and ACTION_UP schedules a new
     * one, so the guide fires only after 5 seconds without a touch.
     */
    private void setupInterceptLayout(View view) {
        if (showTip) {
            rootLayout = (InterceptLayout) view.findViewById(R.id.ll_material_rootlayout);
            rootLayout.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {
                @Override
                public boolean onIntercept(MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (showTip){
                            cancelTipTimer();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        scheduleTipTimer();
                    }
                    return false;
                }
            });
            // Starts the first countdown as soon as the page is attached.
            scheduleTipTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending guide so it cannot appear while the page is paused. onResume schedules
        // it again.
        cancelTipTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the timer conditions fail, scheduleTipTimer posts SelectionEvent immediately instead.
        scheduleTipTimer();
    }

    private void cancelTipTimer() {
        handler.removeMessages(250);
    }

    /**
     * Shows the guide only when nothing is selected (getCurrentIndex() <= 0), the tip is still
     * enabled and neither overlay is visible. The flag is saved as false before the target
     * rectangle is looked up, so a null rectangle also ends the guide for good.
     */
    private void showSelectGuide() {
        int selectCount = selectedCollection.getCurrentIndex();

        if (selectCount <= 0){
            if (showTip && container.getVisibility() != View.VISIBLE && searchContainer.getVisibility() != View.VISIBLE){
                showTip = false;
                PreferenceUtil.putBoolean2("show_bunch_select_material_tip", false);
                // getItem returns the existing fragment from the shared list for the current page;
                // it does not create a new one.
                AbsMaterialFragment fragment = (AbsMaterialFragment)
                        pagerAdapter.getItem(viewPager.getCurrentItem());
                Rect selectRect = fragment.getFirstVisibleSelectRect();
                if (selectRect != null) {
                    // The target and mask rectangles are both moved up by the status-bar height so
                    // they stay aligned. For example, a top of 300 px with a 60 px bar becomes
                    // 240.
                    selectRect.top -= ScreenUtils.getStatusBarHeight(activity);
                    selectRect.bottom -= ScreenUtils.getStatusBarHeight(activity);
                    Rect maskRect = new Rect();
                    viewPager.getGlobalVisibleRect(maskRect);
                    maskRect.top -= ScreenUtils.getStatusBarHeight(activity);
                    maskRect.bottom -= ScreenUtils.getStatusBarHeight(activity);

                    // Inflated without a parent; the dialog created on the next line becomes its
                    // container.
                    final SelectMaterialGuideView dialogContent = (SelectMaterialGuideView) LayoutInflater.from(activity).inflate(R.layout.sv_video_material_guide_layout, null);
                    dialogContent.highlight(maskRect, selectRect);
                    final Dialog dialog = DialogUtils.showViewDialog(activity, dialogContent, 0, 0, 0, 0, null);
                    // Tapping the guide stops its animation first and then dismisses the dialog.
                    dialogContent.setCallback(new SelectMaterialGuideView.GuideClickCallback() {
                        @Override
                        public void onGuideClick() {
                            if (dialogContent != null) {
                                dialogContent.cancelAnimation();
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }

        }

    }

    private void scheduleTipTimer() {
        // getCurrentIndex() > 0 means something is already selected, so no guide is scheduled.
        int selectCount = selectedCollection.getCurrentIndex();
        boolean singleSelect = false;
        // selectMode 2 counts as single select. In that case no timer is scheduled and
        // SelectionEvent is posted at once.
        if(SelectionSpec.getInstance().selectMode == 2) {
            singleSelect = true;
        }
        Logger.debug("showSelectMaterialTip singleSelect = " + singleSelect);
        if (showTip && selectCount <= 0 && !singleSelect){
            // Delivers message 250 after 5000 ms. ACTION_DOWN and onPause remove it before then.
            handler.sendEmptyMessageDelayed(250, 5000);
        } else {
            EventBus.getDefault().post(new SelectionEvent());
        }
    }

    private void bindViews(View parent) {
        container = (FrameLayout) parent.findViewById(R.id.fl_container);
        searchContainer = parent.findViewById(R.id.fl_search_container);
        materialLayout = parent.findViewById(R.id.ll_material_layout);
        viewPager = (SwipeViewPage) parent.findViewById(R.id.vp);
    }

    private void setupPager() {
        // getContext returns the activity, which must be a FragmentActivity for this cast and for
        // the overlay transactions.
        pagerAdapter = new MaterialPagerAdapter(((FragmentActivity)getContext()).getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 is at least count minus one, so all three tab fragments stay alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onDataChanged(MaterialDataSource selectedCollection) {
        // Only this field changes. Fragments created earlier keep the collection they were given.
        this.selectedCollection = selectedCollection;
    }

    @Override
    public void onSelect(int childPosition) {
        // Each call builds a new catalog fragment for childPosition and replaces whatever was in
        // the container. commitAllowingStateLoss lets this run even after the activity has saved
        // its state.
        container.setVisibility(View.VISIBLE);


        catalogFragment = AbsMaterialFragment.createInstance(5 , childPosition);
        catalogFragment.setSelectedCollection(selectedCollection);
        catalogFragment.setPlayerView(new MaterialPlayerView(getContext()));
        catalogFragment.setPresenter(presenter);
        catalogFragment.setRecycledViewPool(recycledViewPool);
        ((FragmentActivity)getActivity()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, catalogFragment).commitAllowingStateLoss();
    }

    @Override
    public void onCatalogClose() {
        // The presenter is reset before the overlay is hidden. INVISIBLE keeps the container's
        // layout space.
        presenter.reset();
        container.setVisibility(View.INVISIBLE);

        // This is null until onSelect has run once. In that case there is nothing to remove.
        if (catalogFragment != null) {
            ((FragmentActivity)getActivity()).getSupportFragmentManager().beginTransaction()
                    .remove(catalogFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDone() {
        searchContainer.setVisibility(View.VISIBLE);
        // The search host comes from the helper provider and must implement MaterialContentHost,
        // because the local search fragment is handed to it as content below.
        searchFragment = SvHelperProvider.getHelpers().materialSearch.createFragment();
        // The content fragment is wired like the tab fragments, so selection, playback and view
        // recycling stay shared.
        SearchMaterialFragment local = SearchMaterialFragment.loadCover();
        local.setPlayerView(new MaterialPlayerView(getContext()));
        local.setSelectedCollection(selectedCollection);
        local.setPresenter(presenter);
        local.setRecycledViewPool(recycledViewPool);
        ((MaterialContentHost)searchFragment).setContentView(local);
        ((FragmentActivity)getActivity()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_search_container, searchFragment).commitAllowingStateLoss();
    }

    @Override
    public void onRefresh() {
        // The keyboard is hidden before the search overlay disappears, so it does not stay over
        // the material list.
        ScreenUtils.hideSoftInput(getActivity());
        searchContainer.setVisibility(View.INVISIBLE);
        if (searchFragment != null) {
            ((FragmentActivity)getActivity()).getSupportFragmentManager().beginTransaction()
                    .remove(searchFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean isEnabled() {
        // isShown is true only when the container and all its ancestors are visible.
        return container.isShown();
    }

    public boolean isSearchShown() {
        return searchContainer.isShown();
    }
    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isPageActive() {
        return isInvalid();
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = (ToolbarContract.ToolbarController) presenter;
    }

    /**
     * Returns the prebuilt fragments from the shared list rather than creating new ones, so the
     * instances wired in initFragments are the ones displayed.
     */
    private static class MaterialPagerAdapter extends FragmentStatePagerAdapter {
        private List<AbsMaterialFragment> fragments;

        public MaterialPagerAdapter(FragmentManager fm, List<AbsMaterialFragment> subFragments) {
            super(fm);
            this.fragments = subFragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Builds a tab bar with one title per entry in titles. Each title switches the pager on click,
     * and ViewPagerHelper keeps the indicator in sync with swipes.
     */
    private void setupTabs(View parent) {
        MagicIndicator magicIndicator = (MagicIndicator) parent.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode together with the equal title weights below splits the bar width evenly
        // across the tabs.
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            // The sizes are converted from dp once, when the adapter is created: a 20 dp by 3 dp
            // line offset 4.5 dp.
            int lineWidth = ScreenUtils.dp2px(CommonApplication.getContext(), 20);
            int lineHeight = ScreenUtils.dp2px(CommonApplication.getContext(), 3);
            int yOffset = ScreenUtils.dp2px(CommonApplication.getContext(), 4.5f);
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setNormalTextSize(14);
                simplePagerTitleView.setNormalColor(Color.parseColor("#4d1f1f1f"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#1F1F1F"));
                simplePagerTitleView.setSelectedBold(true);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(Color.parseColor("#ffffdd22"));
                indicator.setLineWidth(lineWidth);
                indicator.setLineHeight(lineHeight);
                // A corner radius equal to the line height gives the indicator rounded ends.
                indicator.setRoundRadius(lineHeight);
                indicator.setYOffset(yOffset);
                return indicator;
            }

            @Override
            public float getTitleWeightSum(Context context, int index) {
                // Every tab gets weight 1, so with three titles each takes a third of the width.
                return 1;
            }
        };
        commonNavigator.setAdapter(commonNavigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Acts only on successful jobs whose session id matches the current session. TextUtils.equals
     * treats two nulls as equal.
     */
    public void onEventMainThread(JobResultEvent event) {
        if (event.isSuccess && selectedCollection != null) {
            VideoMaterialEntity data = event.jobData;
            if (data != null){
                String oldLvSessionId = data.mLvSessionId;
                SMLvSession session = selectedCollection.getMvSession();
                if (TextUtils.equals(session.getSessionId(), oldLvSessionId)) {
                    String statEventId = "dk_opus_publish_success3";
                    // Records started from this flag report under a separate statistics event id.
                    if (data.mIsFromChuanChuanRecord) {
                        statEventId = "dk_opus_publish_success4";
                    }

                    // The report carries parameters built from the session's PGC used count.
                    StatisticsReporter.onEvent(statEventId, StatisticsParams.getDefault(),
                            "", StatsReporter.buildPgcUsedParams(session.getPGCUsedCount()));

                    List<AudioSegementEntity> segments = session.getVideoList();
                    Iterator<AudioSegementEntity> iterator = segments.iterator();
                    while (iterator.hasNext()) {
                        AudioSegementEntity segment = iterator.next();
                        // Matches segments by localId and copies the job's videoId into the
                        // material. The session is then saved through DraftHelper.
                        if (TextUtils.equals(segment.mMaterial.localId, data.localId)) {
                            segment.mMaterial.videoId = data.videoId;
                            DraftHelper.getInstance().putSession(session);
                            // Only the first matching segment is updated, so the session is saved
                            // at most once per event.
                            break;
                        }
                    }
                }
            }
        }
    }
}
