/*
 * Drives the vertical video pager. It turns pager callbacks into current-index updates, statistics
 * and paging loads, and it turns host messages into view commands and refreshes. The video list,
 * current index, loading flag and browse depth all live in the shared PlayerCacheService. Each
 * load sets the loading flag and dispatches 116 before it starts, and clears the flag when it
 * ends. refresh loads page one and resets the index to 0, while loadNextPage fetches the following
 * page and retries on error. Image loading is paused while scrolling and resumed when the pager
 * goes idle.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.homepage.ui.RecommendFragment;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.report.OpusListLoader;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;
import com.zaltatro.shortvideoapp.module.player.preload.PlayerStatsManager;

import java.util.ArrayList;
import java.util.List;

public class VideoPagerPresenter extends BasePresenter implements PlayerContracts.VideoPagerContract {
    /**
     * Every implementation here clears the loading flag in all three methods, so a load that ends
     * in error or finish without success still unblocks later loads.
     */
    public interface DataLoadCallback {
        void onLoadSuccess(List<OpusInfo> opusInfos);

        void onLoadError(Integer errorCode, String errorMessage);

        void onLoadFinished();
    }
    private PlayerContracts.RecommendView recommendView;
    /**
     * Counts settled page-scroll callbacks in onPageScrolled. -1 means the completion hint has
     * been shown. The count resets to 0 whenever the scroll state changes to anything other than
     * dragging.
     */
    private int scrollDepth = 0;
    private Context appContext;
    private PlayerCacheService statusService;
    private OpusListLoader opusLoader;
    /**
     * Counts consecutive failed next-page loads. Only a successful load with a non-null list
     * resets it to 0, so at most three retries run in a row.
     */
    private int retryCount;

    public VideoPagerPresenter(Facade facade) {
        super(facade);
        PlayerStatsManager.getInstance().reset();
        recommendView = new RecommendViewImpl(facade, this);
        appContext = facade.getActivity().getApplicationContext();
        statusService = facade.getService(PlayerCacheService.class);
        opusLoader = new OpusListLoader(statusService);
    }

    @Override
    public void onViewClick(View view) {
        recommendView.onViewClick(view);
        // Message 1 is ignored until this has run.
        clickHandled = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        PlayerStatsManager.getInstance().reset();
    }

    @Override
    public void onEvent(int messageCode, Bundle arguments) {
        switch (messageCode) {
            case 1:
                if (clickHandled) {
                    // At the end of the list, a network change starts a next-page load, which
                    // checks connectivity itself. Otherwise the flag only toggles the loading
                    // indicator.
                    boolean isConnect = arguments.getBoolean("extra_key_boolean");
                    if (isAtEnd())
                        loadNextPage();
                    else
                        recommendView.setLoading(isConnect);
                }
                break;
            case 7:
                int pos = arguments.getInt("extra_key_int");
                recommendView.scrollTo(pos);
                break;
            case 9:
                String clsName = arguments.getString("extra_key_string");
                // Only a refresh request naming RecommendFragment reloads. It clears the current
                // videos and logs a refresh event.
                if (RecommendFragment.class.getName().equals(clsName)) {
                    refresh(false, true);
                    StatisticsReporter.onEvent("dk_recommend_refresh");
                }
                break;
            case 106:
                boolean isVisibleToUser = arguments.getBoolean("extra_key_boolean");
                recommendView.setCanScroll(isVisibleToUser);
                break;
            case 107: {
                PlayerCacheService statusService = facade.getService(PlayerCacheService.class);
                // With a cached list, the pager returns to the saved index, a next page is
                // requested when that index is the last one (for example index 9 of 10), and the
                // retry view is shown. Without a list, a launch refresh runs instead.
                if (statusService.hasVideoList()) {
                    int curItemIndex = statusService.getCurrentIndex();
                    recommendView.setCurrentIndex(curItemIndex);
                    ArrayList<OpusInfo> videoList = statusService.getVideoList();
                    if (videoList.size() == curItemIndex + 1) {
                        loadNextPage();
                    }
                    recommendView.showRetry();
                } else
                    refresh(true, false);
                break;
            }
            case 108:
                int position = arguments.getInt("extra_key_int");
                recommendView.setCurrentIndex(position);
                break;
            case 115:
                boolean showGift = arguments.getBoolean("extra_key_boolean");
                recommendView.setDeleteState(showGift);
                break;
            case 118:
                int type = statusService.getStatus();
                // The message's boolean reaches setMutedState only when the status is one of these
                // codes, no more pages can be loaded and a list exists.
                if (type == 101
                        || type == 115
                        || type == 116
                        || type == 103
                        || type == 104
                        || type == 117
                        || type == 118) {
                    if (!statusService.canLoad() && statusService.hasVideoList()) {
                        boolean isLoopMode = arguments.getBoolean("extra_key_boolean");
                        recommendView.setMutedState(isLoopMode);
                    }
                }
                break;
            case 126:
                recommendView.playNext();
                break;
            case 127:
                recommendView.pause();
                break;
            case 2000:
                StatisticsReporter.onEvent("dk_recommend_refresh");
                // A manual refresh is logged even when offline. Without a network only a toast is
                // shown and no refresh starts.
                if(!NetworkUtil.isNetworkConnected(appContext)){
                    ToastUtils2.makeTextToast(appContext,appContext.getResources().getString(R.string.fx_network_error_off));
                    return;
                }
                refresh(false, true);
                break;
        }
    }

    /**
     * Returns true when the current index is the last entry of a cached list (for example index 4
     * of 5), or when no list is flagged and the stored list is empty.
     */
    private boolean isAtEnd() {
        boolean isAtEnd = false;
        PlayerCacheService statusService = facade.getService(PlayerCacheService.class);
        int curItemIndex = statusService.getCurrentIndex();
        if (statusService.hasVideoList()) {
            ArrayList<OpusInfo> videoList = statusService.getVideoList();
            if (videoList.size() == curItemIndex + 1) {
                isAtEnd = true;
            }
        } else {
            if (statusService.getVideoList().isEmpty())
                isAtEnd = true;
        }
        return isAtEnd;
    }

    @Override
    public void onPageSelected(int position) {
        PlayerCacheService cacheService = facade.getService(PlayerCacheService.class);
        int oldPosition = cacheService.getCurrentIndex();
        // A play event is reported only when the selection moves to a new index. The old index has
        // to be read before setCurrentIndex below overwrites it.
        if (oldPosition != position) {
            reportVideoPlay(position);
        }

        trackBrowseDepth(position);
        cacheService.setCurrentIndex(position);
        ArrayList<OpusInfo> videoList = cacheService.getVideoList();
        PlayerStatsManager.getInstance().setVideoList(videoList);
        PlayerStatsManager.getInstance().setCurrentPosition(position);
        // Message 103 goes out after the cache and the stats manager hold the new position, so
        // handlers that read them see that position.
        facade.dispatchEvent(103, null);
    }

    private void trackBrowseDepth(int position) {
        PlayerCacheService cacheService = facade.getService(PlayerCacheService.class);
        int startPosition = cacheService.getStartPosition();
        int browesDepth = cacheService.getBrowseDepth();
        // Depth is the distance from the start position in either direction, and it is reported
        // only when it sets a new maximum. For example, start 3, stored depth 2 and position 7
        // give 4, which is reported and stored.
        int curBrowesDepth = Math.abs(position - startPosition);
        if (curBrowesDepth > browesDepth) {
            StatisticsReporter.reportEvent("dk_recommend_browse_depth", "" + curBrowesDepth);
            cacheService.setBrowseDepth(curBrowesDepth);
        }
    }

    private void reportVideoPlay(int position) {
        PlayerCacheService cacheService = facade.getService(PlayerCacheService.class);
        ArrayList<OpusInfo> list = cacheService.getVideoList();
        String from = "" + cacheService.getFromType();
        // A position outside the cached list reports nothing. Otherwise the enter and switch
        // events both go out with the same video id and parameters.
        if (position < list.size()) {
            OpusInfo opusInfo = list.get(position);
            String videoId = opusInfo.getId();
            StatisticsReporter.reportEvent("dk_video_play_enter", videoId, from, StatisticsParamBuilder.create().put("videoFrom", opusInfo.videoFrom)
                    .put("recommendId", opusInfo.recommendId).put("userflag", BaseCommonApplication.getProcessFlag()).put("userType", StatisticsParams.getUserType()).build());
            StatisticsReporter.reportEvent("dk_video_play_switch", videoId, from, StatisticsParamBuilder.create().put("videoFrom", opusInfo.videoFrom)
                    .put("recommendId", opusInfo.recommendId).put("userflag", BaseCommonApplication.getProcessFlag()).put("userType", StatisticsParams.getUserType()).build());
        }

    }

    /**
     * Dragging keeps the screen on. Any other state resets scrollDepth, which lets the completion
     * hint show again after it was shown.
     */
    @Override
    public void onScrollStateChanged(int state) {
        // 1: dragging, 0: idle
        if (state == ViewPager.SCROLL_STATE_DRAGGING)
            ScreenUtils.keepScreenOn(facade.getActivity(), recommendView.getPagerView());
        else
            scrollDepth = 0;
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            PlayerCacheService cacheService = facade.getService(PlayerCacheService.class);
            if (cacheService == null)
                return;
            int position = cacheService.getCurrentIndex();
            ArrayList<OpusInfo> videoList = cacheService.getVideoList();
            if (videoList != null) {
                boolean handled = false;
                int size = videoList.size();
                // Prefetch threshold. Up to 30 videos, a load starts once position + 1 reaches two
                // thirds of the size (integer division); for example, 12 videos load from position
                // 7. Above 30, a load starts once the position passes size - 15; for example, 40
                // videos load from position 26.
                if (size <= 30)
                    handled = position + 1 >= (size * 2 / 3);
                else {
                    handled = position > size - 15;
                }
                if (handled) {
                    loadNextPage();
                }

            }

        }

        // Fresco and the app image loader are paused while dragging or settling, and resumed only
        // when the pager is idle.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            Fresco.getImagePipeline().resume();
            AppGlobal.getImageLoader().resume();
        } else {
            Fresco.getImagePipeline().pause();
            AppGlobal.getImageLoader().pause();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Logger.debug("onPageScrolled", "position ,positionOffset ,positionOffsetPixels, moveCount=" + position + "," + positionOffset + "," + positionOffsetPixels + "," + scrollDepth);
        // After more than four callbacks with zero offset, the next callback shows the loader's
        // completion message if the service allows it, then sets -1 to stop counting. For example,
        // five settled callbacks bring the count to 5, and the sixth callback shows the toast.
        if (scrollDepth != -1) {
            if (scrollDepth > 4 && statusService != null && statusService.shouldShowHint()) {
                scrollDepth = -1;
                String toastContent = opusLoader.getCompletionMessage();
                if (!TextUtils.isEmpty(toastContent)) {
                    ToastUtils2.makeTextToast(getHostActivity(), toastContent);
                }
            } else if (positionOffset == 0 && positionOffsetPixels == 0) {
                scrollDepth++;
            }
        }
    }

    @Override
    public Fragment createFragment(int position) {
        PlayerFragment frag = new PlayerFragment();
        Bundle args = new Bundle();
        // Each page gets a new PlayerFragment that carries only its position as an argument.
        args.putInt("video.fragment.index", position);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void refresh(boolean fromLaunch, boolean clearCurrentVdos) {
        final PlayerCacheService cacheService = facade.getService(PlayerCacheService.class);
        // A refresh is dropped while a load is in progress or when the service is missing.
        if (cacheService != null && !cacheService.isLoading()) {
            cacheService.setLoading(true);
            facade.dispatchEvent(116, null);
            opusLoader.loadRecommend(appContext, 1, clearCurrentVdos, new DataLoadCallback() {
                @Override
                public void onLoadSuccess(List<OpusInfo> datas) {
                    // A non-empty result is stored with updateVideoList(..., true), and the view
                    // count and current index are both set to 0. An empty result skips these
                    // updates.
                    if (datas.size() > 0) {
                        cacheService.updateVideoList(datas, true);
                        recommendView.setCount(0);
                        cacheService.setCurrentIndex(0);
                    }
                    cacheService.setLoading(false);
                    facade.dispatchEvent(117, null);
                    // The enter event is reported only for launch refreshes, with empty ids when
                    // the first page is empty.
                    if (fromLaunch) {
                        String videoId = "";
                        String from = "" + cacheService.getFromType();
                        String videoFrom = "";
                        String recommendId = "";
                        if (datas.size() > 0) {
                            videoId = datas.get(0).id;
                            videoFrom = datas.get(0).videoFrom;
                            recommendId = datas.get(0).recommendId;
                        }
                        StatisticsReporter.reportEvent("dk_video_play_enter", videoId, from, StatisticsParamBuilder.create().put("videoFrom", videoFrom)
                                .put("recommendId", recommendId).put("userflag", BaseCommonApplication.getProcessFlag()).put("userType", StatisticsParams.getUserType()).build());
                    }
                }

                @Override
                public void onLoadError(Integer errorCode, String errorMessage) {
                    cacheService.setLoading(false);
                    // Error and finish end the same way: if videos are still cached the host gets
                    // 117, otherwise the view switches to loop mode.
                    if (cacheService.getVideoList() != null && cacheService.getVideoList().size() != 0) {
                        facade.dispatchEvent(117, null);
                    } else {
                        recommendView.setLoopMode(true);
                    }
                }

                @Override
                public void onLoadFinished() {
                    cacheService.setLoading(false);
                    if (cacheService.getVideoList() != null && cacheService.getVideoList().size() != 0) {
                        facade.dispatchEvent(117, null);
                    } else {
                        recommendView.setLoopMode(true);
                    }
                }
            });
        }
    }

    private void loadNextPage() {
        final PlayerCacheService cacheService = facade.getService(PlayerCacheService.class);
        // Needs a network connection, a service that still reports more pages and no load in
        // progress; otherwise the call does nothing.
        if (NetworkUtil.isNetworkConnected(appContext) && cacheService != null && cacheService.canLoad() && !cacheService.isLoading()) {
            cacheService.setLoading(true);
            facade.dispatchEvent(116, null);
            opusLoader.loadNext(appContext, new DataLoadCallback() {
                @Override
                public void onLoadSuccess(List<OpusInfo> opusInfos) {
                    if (opusInfos != null) {
                        cacheService.updateVideoList(opusInfos, false);
                        recommendView.hideEmpty();
                        retryCount = 0;
                    }
                    cacheService.setLoading(false);
                    facade.dispatchEvent(117, null);
                }

                @Override
                public void onLoadError(Integer errorCode, String errorMessage) {
                    cacheService.setLoading(false);
                    // On error, while the status is not 129 and fewer than three retries have run,
                    // another load starts at once. 117 is dispatched only if that retry did not
                    // start, so the host is not told loading ended while a retry is active.
                    if (isCacheReady() && retryCount < 3) {
                        retryCount++;
                        loadNextPage();
                        if (!cacheService.isLoading()) {
                            facade.dispatchEvent(117, null);
                        }
                    } else {
                        facade.dispatchEvent(117, null);
                    }
                }

                @Override
                public void onLoadFinished() {
                    cacheService.setLoading(false);
                    facade.dispatchEvent(117, null);
                }
            });
        }
    }

    private boolean isCacheReady() {
        PlayerCacheService cacheService = facade.getService(PlayerCacheService.class);
        return cacheService != null && cacheService.getStatus() != 129;
    }
}
