/*
 * Builds the page's top bar: a status-bar-padded header with a back button, a hidden share button
 * and a two-tab SwipeTabView whose labels depend on the cached audio type. Choosing a tab
 * dispatches event 1506 with its position, and the header's first positive measured height is sent
 * once as event 1512. The back button calls the attached progress view's hide, so attachProgress
 * must come before any click.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zaltatro.fanxing.shortvideo.widget.SwipeTabView;
import com.zaltatro.shortvideo.common.util.StatusBarUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.audiocollection.model.AudioCollectionCacheService;

/**
 * 顶部显示
 */

public class AudioTabNavigator implements View.OnClickListener, AudioListContract.Navigator{


    private Context context;
    private Facade facade;
    private View backView;
    private View headerView;
    private View shareView;
    private SwipeTabView tabView;
    private AudioListContract.ProgressView progressView;


    public AudioTabNavigator(Context context, Facade facade){
        this.context = context;
        this.facade = facade;
    }
    @Override
    public void onTabSelected(int position) {
        // This is the incoming side of 1506, keeping the tab view on the position the event
        // carried.
        tabView.setCurrentItem(position);
        tabView.updateIndicator(position, 0, 0);
    }

    @Override
    public void setTopOffset(int visibility) {
        // The value is passed straight through as a View visibility constant.
        headerView.setVisibility(visibility);
    }

    @Override
    public void attachProgress(AudioListContract.ProgressView presenter) {
        this.progressView = presenter;
    }

    @Override
    public void bindView(View view){
        headerView = view.findViewById(R.id.sv_orignal_audio_header);
        // Top padding is added to the stub view so the header sits below the status bar.
        StatusBarUtil.applyStatusBarPadding(facade.getActivity(),headerView.findViewById(R.id.sv_stubs_view));
        backView = headerView.findViewById(R.id.fx_topic_collection_back);
        shareView = headerView.findViewById(R.id.fx_topic_collection_share);
        shareView.setVisibility(View.GONE);
        tabView = (SwipeTabView)headerView.findViewById(R.id.sv_tab);
        tabView.setTabIndicatorColor(facade.getActivity().getResources().getColor(R.color.skin_common_widget));
        tabView.setTitleColor(R.drawable.fx_swipe_tab_text_selector);
        // Tab 0 is hot and tab 1 is latest; a song's tabs are its bunch videos and hot
        // (ClassifyProvider.getAudioMontageClassifies). These positions are what 1506 carries.
        if (facade.getService(AudioCollectionCacheService.class).getAudioType() == 1) {
            tabView.setTabArrays(R.string.fx_main_tab_multi_player, R.string.fx_music_sv_hot_tab);
        } else {
            tabView.setTabArrays(R.string.fx_music_sv_hot_tab, R.string.fx_music_sv_latest_tab);
        }
        tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // The indicator moves at once. The 1506 dispatch then reaches AudioTabPresenter,
                // which calls onTabSelected and sets the position again.
                tabView.updateIndicator(position, 0, 0);
                //通知list切换Tab
                Bundle bundle = new Bundle();
                bundle.putInt("extra_key_int", position);
                facade.dispatchEvent(1506, bundle);
            }
        });
        backView.setOnClickListener(this);
        final View headRootView = view.findViewById(R.id.sv_header);
        headRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int headerHeight = headRootView.getMeasuredHeight();
                // Layout passes that report a height of 0 are skipped. The listener removes itself
                // after the first positive height, so 1512 is dispatched only once.
                if (headerHeight > 0) {
                    // 把Header的高度通知出去
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_int", headerHeight);
                    facade.dispatchEvent(1512, bundle);
                    headRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.fx_topic_collection_back ){
            // The back button calls hide on the attached view, and AudioTabPresenter's hide
            // finishes the activity.
            progressView.hide();
        }
    }
}
