/*
 * Shows the newest-videos grid for one audio: it loads pages of 30 through AudioCollectionRequest
 * and fills the base class's three-column OpusGridAdapter. Loading starts only from the base
 * class's lazy loadData(), and later pages come from the base scroll listener through getLoader().
 * The forceRefresh flag is shared between the event handler, PageLoader and the result callback,
 * and it decides whether a result replaces the list or is deduplicated and appended. Stay-time
 * timers, show and enter-player statistics are keyed on collectionType 1 or 2, and event 1509 is
 * dispatched after every load that finishes while the facade is still alive.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.paging.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.Presenter;
import com.zaltatro.shortvideoapp.common.util.StayTimer;
import com.zaltatro.shortvideoapp.module.audiocollection.adapter.OpusGridAdapter;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDetailListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.request.AudioCollectionRequest;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新歌曲片段
 */
public class AudioNewestListFragment extends AudioSubListFragment implements OpusGridAdapter.OnOpusClickListener{
    private PageLoader pageLoader;
    private EventHandler eventHandler;
    private AudioEntity audioEntity;
    /**
     * 1 when the page was opened with fromType 9, otherwise 0; it is sent with each request and
     * with the player bundle.
     */
    private int matchType;//匹配类型
    private int banzouFlag;
    private View refreshView;
    private View loadingView;
    /**
     * Statistics source sent with every event: fromType 2, 3 and 1 map to "1", "2" and "3", and
     * any other value keeps "0".
     */
    private String statisticFrom="0";
    /**
     * When true, the next successful result replaces the adapter data and resets exposure tracking
     * instead of appending; it is cleared after each append and on each failure.
     */
    private boolean forceRefresh = false;

    /**
     * Presenter type that EventHandler is registered under in the facade, so it receives the
     * facade's dispatched events.
     */
    interface FragmentEventsFacade extends Presenter {
    }

    /**
     * Inner class so it can reach the fragment's loader, refresh flag and layout helpers when
     * facade events arrive.
     */
    class EventHandler extends BasePresenter implements FragmentEventsFacade {

        public EventHandler(Facade facade) {
            super(facade);
        }

        @Override
        public void onEvent(int eventId, Bundle args) {
            // Event 1508 reloads from page one, but only on the tab the user sees, so hidden tabs
            // don't fetch.
            if (eventId == 1508) {
                if (pageLoader != null && getUserVisibleHint()) {
                    pageLoader.refresh(true);
                    forceRefresh = true;
                }
            } else if (eventId == 1512) {
                // Event 1512 carries a tab height in "extra_key_int" and resizes the refresh and
                // loading views to match.
                int tabHeight = args.getInt("extra_key_int");
                adjustLayoutHeight(tabHeight);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The facade is null when the host gives none, and then nothing below runs, leaving
        // audioEntity and the event handler unset.
        if (facade != null) {
            listModel.setTab(2);
            matchType = listModel.getFromType() == 9 ? 1 : 0;
            // banzouFlag is 1 only when the tab reads 2 and matchType is 1; for example, fromType
            // 9 gives matchType 1 and banzouFlag 1.
            banzouFlag = (listModel.getTab() == 2 && matchType == 1) ? 1 : 0;
            audioEntity = listModel.getAudio();
            eventHandler = new EventHandler(facade);
            facade.registerPresenter(eventHandler);
            if (fromType == 2) {
                statisticFrom = "1";
            } else if (fromType == 3) {
                statisticFrom = "2";
            } else if (fromType == 1) {
                statisticFrom = "3";
            }
            if (collectionType == 1) {
                StatisticsReporter.onEvent( "dk_music_collection_last_show","",statisticFrom);
                // The duration timer starts here only if the fragment is already the visible page;
                // otherwise setUserVisibleHint starts it later.
                if (getUserVisibleHint()) {
                    StayTimer.start("dk_music_collection_last_display_duration");
                }
            } else if (collectionType == 2) {
                StatisticsReporter.onEvent( "dk_personal_music_collection_last_show","",statisticFrom);
                if (getUserVisibleHint()) {
                    StayTimer.start("dk_personal_music_collection_last_display_duration");
                }
            }
        }
    }

    /**
     * Restarts the stay timer when returning to the page, but only while this tab is the one the
     * user sees.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            if (collectionType == 1) {
                StayTimer.start("dk_music_collection_last_display_duration");
            } else if (collectionType == 2) {
                StayTimer.start("dk_personal_music_collection_last_display_duration");
            }
        }
    }

    /**
     * Stops the timer while visible, pairing with onResume so background time is not counted.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            if (collectionType == 1) {
                StayTimer.end("dk_music_collection_last_display_duration");
            } else if (collectionType == 2) {
                StayTimer.end("dk_personal_music_collection_last_display_duration");
            }
        }
    }
    /**
     * Starts or ends the stay timer as the user switches tabs onto or away from this page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (collectionType == 1) {
                StayTimer.start("dk_music_collection_last_display_duration");
            } else if (collectionType == 2) {
                StayTimer.start("dk_personal_music_collection_last_display_duration");
            }
        } else {
            if (collectionType == 1) {
                StayTimer.end("dk_music_collection_last_display_duration");
            } else if (collectionType == 2) {
                StayTimer.end("dk_personal_music_collection_last_display_duration");
            }
        }
    }
    @Override
    public AbsPageDelegate getLoader() {
        return pageLoader;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sv_audio_sublist_fragment;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {

        refreshView = view.findViewById(R.id.fx_common_refresh_layout);
        loadingView = view.findViewById(R.id.fx_common_loading_layout);
        pageLoader = new PageLoader(getActivity());
        pageLoader.setNormalViewId(R.id.recyclerview);
        // Pull-to-refresh and refresh are turned off; reloads come from loadData, the retry button
        // and event 1508.
        pageLoader.setPullToRefreshEnabled(false);
        pageLoader.setRefreshEnabled(false);
        pageLoader.setRootView(view);
        pageLoader.getLoadingView().setEmptyText(getActivity().getString(R.string.dk_audio_collection_empty_tip));
        pageLoader.getLoadingView().setEmptyImage(R.drawable.dk_pub_empty_img_follow_240x240);
        // The loading view's retry click reloads from page one.
        pageLoader.getLoadingView().setOnRefreshClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pageLoader.refresh(true);
            }
        });
        // Three columns; the base scroll listener and toggleAnimations read positions from this
        // same layoutManager.
        layoutManager = new FanxingGridLayoutManager(getActivity(), 3);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new OpusGridAdapter(getActivity(), OpusGridAdapter.TYPE_LATEST);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Starts with no tab height subtracted until event 1512 supplies one.
        adjustLayoutHeight(0);
    }

    /**
     * Called once by the base class's tryLoadInitial, when the view exists and the tab is visible.
     */
    @Override
    protected void loadData() {
        pageLoader.refresh(true);
    }

    @Override
    public void onOpusClick(ArrayList<OpusInfo> listCopy, int position) {
        // Without a login, nothing opens and no statistic is sent.
        if (LoginChecker.checkLogin()) {
            AudioEntity entity = listModel.getAudio();
            Bundle bundle = new Bundle();
            bundle.putInt("key.from", 108);
            bundle.putInt("key.position", position);
            bundle.putInt("key.matchtype", matchType);
            // Passes the loader's current page with the position and list copy so the player can
            // carry on from the same listing.
            bundle.putInt("key.page.index", pageLoader.getCurrentPage());
            bundle.putString("key.audio.id", "" + entity.audio_id);
            bundle.putString("key.user.audio.id", entity.user_audio_id);
            bundle.putString("key.album.audio.id", entity.album_audio_id);
            bundle.putInt("key.audio.sory.type", 1);
            bundle.putInt("key.banzou", banzouFlag);
            PageRouter.openPlayer(facade.getActivity(), bundle, listCopy);
            if (collectionType == 1) {
                StatisticsReporter.onEvent( "dk_music_collection_last_enter_player","",statisticFrom);
            } else if (collectionType == 2) {
                StatisticsReporter.onEvent( "dk_personal_music_collection_last_enter_player","",statisticFrom);
            }
        }
    }

    /**
     * Sets the refresh and loading views to half of what is left of the screen after the tab; for
     * example, a 1920 px screen with a 120 px tab gives (1920 - 120) / 2 = 900 px for each.
     */
    private void adjustLayoutHeight(int tabHeight) {
        ViewGroup.LayoutParams lp = refreshView.getLayoutParams();
        lp.height = (ScreenUtils.getScreenHeight(activity) - tabHeight) / 2;
        refreshView.setLayoutParams(lp);
        ViewGroup.LayoutParams lp2 = loadingView.getLayoutParams();
        lp2.height = (ScreenUtils.getScreenHeight(activity) - tabHeight) / 2;
        loadingView.setLayoutParams(lp2);
    }

    /**
     * Pages the newest list from the server; hasNext comes from the last response and currentPage
     * from the last request.
     */
    private class PageLoader extends AbsPageDelegate {

        public boolean hasNext;
        public PageRequest currentPage;

        public PageLoader(Activity activity) {
            // Page size 30, read back by getPageSize() for requests and for onPageLoaded.
            super(activity, 30);
        }

        /**
         * A delegate refresh also sets forceRefresh, so the first page replaces the old list
         * rather than adding to it.
         */
        @Override
        protected void onRefresh() {
            forceRefresh = true;
            super.onRefresh();
        }
        @Override
        public boolean hasNextPage() {
            return hasNext;
        }

        @Override
        protected boolean isContentEmpty() {
            return adapter == null || adapter.isEmpty();
        }

        /**
         * Loading is blocked when there is no facade or its page is finishing.
         */
        @Override
        public boolean canLoad() {
            return facade != null && !facade.isFinishing();
        }

        @Override
        protected void onNoMorePages(boolean isFirstPage) {
            // The no-more-data toast is suppressed for the first page, where the empty view is
            // shown instead.
            if (facade != null && !facade.isFinishing() && !isFirstPage) {
                ToastUtils2.makeTextToast(activity, "没有更多数据了");
            }
        }

        @Override
        protected void requestPage(PageRequest page) {
            // Remembered so the callback can tell whether the response belongs to page 1.
            currentPage = page;
            AudioCollectionRequest request = new AudioCollectionRequest(PageLoader.this.getActivity());
            request.requestAudioCollection(matchType, banzouFlag, "" + audioEntity.audio_id,
                    audioEntity.user_audio_id, audioEntity.album_audio_id, 1, page.getPage(), page.getPageSize(), resultCallback);
        }

        private BaseProtocol.ClassObjectHandler<AudioDetailListEntity> resultCallback = new BaseProtocol.ClassObjectHandler<AudioDetailListEntity>() {
            @Override
            public void onObject(AudioDetailListEntity result) {
                // Responses that arrive after the page starts finishing are ignored entirely,
                // including the 1509 event.
                if (facade != null && !facade.isFinishing()) {
                    // A null result, null video list or zero-length list is handled as "nothing
                    // new" and leaves hasNext unchanged.
                    if (result != null && result.videos != null && result.videos.getList() != null
                            && result.videos.getList().size() != 0) {
                        hasNext = result.videos.isHasNext();
                        // On a forced refresh or page 1, exposure tracking restarts and the new
                        // items are reported after 500 ms.
                        if (forceRefresh || currentPage.getPage() == 1) {
                            exposureTracker.resetRange();
                            exposureTracker.reportDelayed(result.videos.getList(), 500L);
                        }
                        // After appending, message 1 is posted with a 500 ms delay to the base
                        // FragmentHandler, which restarts cover animations once the new rows are
                        // laid out.
                        appendList(result.videos.getList());
                        // 加延迟
                        handler.sendEmptyMessageDelayed(1,500L);
                    } else {
                        // 列表为空时显示空页面
                        if (adapter.isEmpty()) {
                            // The empty page is shown only when the adapter also holds nothing, so
                            // an empty later page keeps the items already loaded.
                            showEmpty();
                        }
                    }
                    // Reports the page size 30 when the server said more exist and 0 otherwise,
                    // not the number of items received.
                    onPageLoaded(hasNextPage() ? getPageSize() : 0, isFromCache(), getLastUpdateTime());
                    // Event 1509 is sent after success, network error and failure alike.
                    facade.dispatchEvent(1509, null);
                }
            }

            // On forceRefresh, the list replaces adapter data; otherwise the new items are
            // filtered against the current data by ScreenUtils.removeDuplicates before being
            // appended.
            private void appendList(List<OpusInfo> list) {
                if (forceRefresh) {
                    adapter.setData(list);
                    updateFooter(0, list == null ? 0 : list.size());
                } else {
                    List<OpusInfo> originList = adapter.getData();
                    updateFooter(originList == null ? 0 : originList.size(), list == null ? 0 : list.size());
                    List<OpusInfo> listCopy = ScreenUtils.removeDuplicates(originList, list);
                    adapter.appendData(listCopy);
                }
                // 这里把刷新标志修改
                forceRefresh = false;
            }

            // There is no footer while more pages exist; on the last page the footer shows unless
            // this is a first load of at most 9 items. For example, a first and only page of 8
            // items gets no footer, and 12 items or any later page gets one.
            private void updateFooter(int originSize, int loadmoreSize) {
                if (hasNextPage()) {
                    adapter.setHasFooter(false);
                } else {
                    if (originSize == 0 && loadmoreSize <= 9) {
                        adapter.setHasFooter(false);
                    } else {
                        adapter.setHasFooter(true);
                    }
                }
            }

            // On a network error the flag is cleared and the loading state ends without showing
            // error text.
            @Override
            public void onNetworkError() {
                if (facade != null && !facade.isFinishing()) {
                    // 加载失败后只能清空刷新标志
                    forceRefresh = false;
                    finishLoadingState();
                    facade.dispatchEvent(1509, null);
                }
            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
                if (facade != null && !facade.isFinishing()) {
                    // 加载失败后只能清空刷新标志
                    forceRefresh = false;
                    // A null code or empty message falls back to the generic load-failure string;
                    // otherwise the server message is shown.
                    if (errCode == null || TextUtils.isEmpty(errMsg)) {
                        getLoadingView().setErrorText(PageLoader.this.getActivity().getString(R.string.fx_common_loading_fail));
                    } else {
                        getLoadingView().setErrorText(errMsg);
                    }
                    onLoadFailed(isFromCache(), errCode, errMsg);
                    facade.dispatchEvent(1509, null);
                }
            }
        };
    }

    /**
     * Releases the page delegate after the base class has removed the scroll listener and cleared
     * pending handler messages.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageLoader != null) {
            pageLoader.release();
        }
    }

}
