/*
 * Shows a three-column grid of videos made with the audio held in the shared
 * AudioCollectionCacheService, loading them 30 per page through the private PageController, which
 * sends AudioCollectionPageRequest calls. The base class's lazy-load logic calls reloadFirstPage,
 * which refreshes the controller. The result callback then either replaces the adapter data, when
 * refreshPending was set by a refresh, or merges and appends the new items. After each result or
 * failure it sets the footer and dispatches event 1509 to the facade. A presenter registered on
 * the facade refreshes the list on event 1508 and resizes the loading and refresh layouts on event
 * 1512, and a logged-in tap on an item opens the bunch-video page with a bundle describing the
 * audio and the current page.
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
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.Presenter;
import com.zaltatro.shortvideoapp.module.audiocollection.adapter.MusicMontageAdapter;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.request.AudioCollectionPageRequest;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频合辑列表
 */

public class AudioMontageListFragment extends AudioMontageSubListFragment implements MusicMontageAdapter.OnMontageClickListener {

    /**
     * Set by every refresh path (PageController.onRefresh and event 1508) and read by the result
     * callback to choose between replacing and appending; cleared after each non-empty result,
     * network error or failure.
     */
    private boolean refreshPending = false;
    /**
     * Created in initViews, so it is null before the view exists; the base scroll listener checks
     * getPageController() for null for this reason.
     */
    private PageController pageController;
    private View loadingLayout;
    private View refreshLayout;
    private String statisticFrom = "0";
    /**
     * 1 when the audio model's source type is 9, else 0; passed on to the bunch-video page.
     */
    private int matchType;
    private int banzouFlag;
    private MontageEventHandler eventHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The base onCreate sets audioModel only when the host supplies a facade, so without one
        // none of the setup below can run.
        if (facade == null) {
            return;
        }
        // The from type is written before banzouFlag reads it on the next lines.
        audioModel.setFromType(3);
        matchType = audioModel.getSourceType() == 9 ? 1 : 0;
        banzouFlag = audioModel.getFromType() == 2 && matchType == 1 ? 1 : 0;
        eventHandler = new MontageEventHandler(facade);
        facade.registerPresenter(eventHandler);

        // 统计上报来源
        if (sourceType == 2) {
            // Source types map 2 to "1", 3 to "2" and 1 to "3"; any other value is sent as its own
            // number, so 5 becomes "5".
            statisticFrom = "1";
        } else if (sourceType == 3) {
            statisticFrom = "2";
        } else if (sourceType == 1) {
            statisticFrom = "3";
        } else {
            statisticFrom = sourceType + "";
        }

        // The show event is reported only for page type 2.
        if (pageType == 2) {
            StatisticsReporter.report("dk_personal_music_collection_show", "", statisticFrom);
        }

    }

    @Override
    public AbsPageDelegate getPageController() {
        return pageController;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sv_audio_sublist_fragment;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        refreshLayout = root.findViewById(R.id.fx_common_refresh_layout);
        loadingLayout = root.findViewById(R.id.fx_common_loading_layout);
        // Page size 30 is given to AbsPageDelegate in the PageController constructor.
        pageController = new PageController(getActivity());
        pageController.setNormalViewId(R.id.recyclerview);
        // Pull-to-refresh is off, so refreshes come only from reloadFirstPage, the empty-view tap,
        // event 1508 or onRefresh calls made by the delegate.
        pageController.setPullToRefreshEnabled(false);
        pageController.setRootView(root);
        pageController.getLoadingView().setEmptyText(getActivity().getString(R.string.dk_audio_collection_empty_tip));
        pageController.getLoadingView().setEmptyImageRes(R.drawable.dk_pub_empty_img_follow_240x240);
        pageController.getLoadingView().setEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting maxVisibleItem makes the depth statistics in the base scroll listener
                // start again from position 0 for the reloaded list.
                pageController.refresh(true);
                maxVisibleItem = 0;
            }
        });

        // Three items per row.
        layoutManager = new FanxingGridLayoutManager(getActivity(), 3);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The base listener loads the next page near the end, reports depth and exposure, and
        // toggles cover animations.
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.dk_c_F9F9F9));
        adapter = new MusicMontageAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // With no header known yet, both layouts get half the full screen height until event 1512
        // supplies the header height.
        setLayoutHeight(0);
    }


    /**
     * Called by the base tryStartLoad only the first time the fragment is both visible and has its
     * view.
     */
    @Override
    protected void reloadFirstPage() {
        pageController.refresh(true);
        maxVisibleItem = 0;
    }

    @Override
    public void onMontageClick(ArrayList<OpusInfo> data, int position) {

        // Taps are ignored while the user is not logged in.
        if (LoginChecker.isLogin()) {
            AudioEntity audio = audioModel.getAudio();
            Bundle bundle = new Bundle();
            bundle.putInt("key.from", 108);
            bundle.putInt("key.position", position);
            bundle.putInt("key.matchtype", matchType);
            // The current page index is passed along with the tapped list and position.
            bundle.putInt("key.page.index", pageController.getCurrentPage());
            bundle.putString("key.audio.id", audio.audio_id + "");
            bundle.putString("key.user.audio.id", audio.user_audio_id);
            bundle.putString("key.album.audio.id", audio.album_audio_id);
            bundle.putInt("key.audio.sory.type", 0);
            bundle.putInt("key.banzou", banzouFlag);
            bundle.putInt("key.audio.collection.sourcetype", audioModel.getSourceType());
            PageRouter.openBunchVideo(facade.getActivity(), bundle, data);

            // Reports the lvid of the tapped item.
            StatisticsReporter.report("dk_music_collection_enter_bunch_video", data.get(position).lvid + "");

        }

    }


    /**
     * Gives the refresh and loading layouts half the screen height left below the header; for
     * example, a 1920 px screen with a 600 px header gives (1920 - 600) / 2 = 660 px each.
     */
    private void setLayoutHeight(int headerHeight) {

        ViewGroup.LayoutParams refreshParams = refreshLayout.getLayoutParams();
        refreshParams.height = (ScreenUtils.getScreenHeight(activity) - headerHeight) / 2;
        refreshLayout.setLayoutParams(refreshParams);
        ViewGroup.LayoutParams loadingParams = loadingLayout.getLayoutParams();
        loadingParams.height = (ScreenUtils.getScreenHeight(activity) - headerHeight) / 2;
        loadingLayout.setLayoutParams(loadingParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy can run without initViews having created the controller.
        if (pageController != null) {
            pageController.release();
        }
    }

    interface MontageEventListener extends Presenter {

    }

    /**
     * Registered on the facade in onCreate, so facade events reach this fragment through onEvent.
     */
    class MontageEventHandler extends BasePresenter implements MontageEventListener {

        public MontageEventHandler(Facade facade) {
            super(facade);
        }

        @Override
        public void onEvent(int eventCode, Bundle bundle) {

            switch (eventCode) {

                case 1508:
                    Logger2.log("Montage EVENT_START_PULL_TO_REFRESH getUserVisibleHint: " + getUserVisibleHint());
                    // Refreshes only when the fragment is the page the user sees; refreshPending
                    // makes the result replace the list instead of appending to it.
                    if (pageController != null && getUserVisibleHint()) {
                        refreshPending = true;
                        maxVisibleItem = 0;
                        pageController.refresh(true);

                    }
                    break;
                case 1512:
                    Logger2.log("Montage EVENT_AUDIO_HEAD_VIEW_LAYOUT_FINISH");
                    // The header height arrives under "extra_key_int".
                    int height = bundle.getInt("extra_key_int");
                    setLayoutHeight(height);
                    break;
            }
        }
    }

    private class PageController extends AbsPageDelegate {

        /**
         * Stays false until a non-empty result arrives; an empty result leaves the previous value
         * unchanged.
         */
        public boolean hasNextPage4;
        /**
         * Kept so the result callback can tell whether the page it received is page 1.
         */
        public PageRequest currentPage4;

        public PageController(Activity activity) {
            super(activity, 30);
        }

        @Override
        protected void onRefresh() {
            Logger2.log("onPullRefresh");
            refreshPending = true;
            maxVisibleItem = 0;
            super.onRefresh();
        }

        @Override
        public boolean hasNextPage() {
            return hasNextPage4;
        }

        @Override
        protected boolean isContentEmpty() {
            // A missing adapter counts as empty content.
            return adapter == null || adapter.isEmpty();
        }

        @Override
        public boolean canLoad() {
            // Loading is refused once the facade is gone or its activity is finishing.
            return facade != null && !facade.isFinishing();
        }

        @Override
        protected void onNoMorePages(boolean isFirstPage) {
            // The no-more-data toast is shown only after later pages; an empty first page is left
            // to the empty view.
            if (facade != null && !facade.isFinishing() && !isFirstPage) {
                ToastUtils2.makeTextToast(PageController.this.getActivity(), "没有更多数据了");
            }
        }

        @Override
        protected void requestPage(PageRequest page) {
            currentPage4 = page;
            final AudioEntity audio = audioModel.getAudio();
            AudioCollectionPageRequest audioMontageRequest = new AudioCollectionPageRequest(PageController.this.getActivity());
            // The request uses audio_id as a string together with album_audio_id; results come
            // back to pageCallback.
            audioMontageRequest.requestPage(audio.audio_id + "", audio.album_audio_id, page.getPage(), page.getPageSize(), pageCallback);
        }

        private BaseProtocol.CountHasNextListHandler<OpusInfo> pageCallback = new BaseProtocol.CountHasNextListHandler<OpusInfo>() {
            @Override
            public void onCountHasNextList(int totalCount, boolean hasNext, List<OpusInfo> opusinfo) {
                // Results arriving after the host finishes are dropped without touching the
                // adapter.
                if (facade == null || facade.isFinishing()) {
                    return;
                }
                // An empty result does not change hasNextPage4 or the adapter; the content view is
                // shown only when the adapter holds nothing.
                if ((opusinfo == null || opusinfo.size() == 0)) {
                    if (adapter.isEmpty()) {
                        showContent();
                    }
                } else {
                    hasNextPage4 = hasNext;
                    // Exposure tracking restarts for a refresh or for page 1, reporting the new
                    // items after 500 ms.
                    if (refreshPending || currentPage4.getPage() == 1) {
                        exposureReporter.resetRange();
                        exposureReporter.reportDelayed(opusinfo, 500);
                    }
                    Logger2.log("Montage list: " + opusinfo.size());
                    applyOpusList(opusinfo);

                    // Message 1 makes WeakFragmentHandler restart the cover animations of visible
                    // items 500 ms later, once the new items are on screen.
                    handler.sendEmptyMessageDelayed(1, 500);
                }

                // Passes a full page (so paging goes on) while there are more pages, else 0.
                onPageLoaded(hasNextPage() ? getPageSize() : 0, isFromCache(), getLastUpdateTime());
                // Event 1509 is dispatched after every result, network error and failure.
                facade.dispatchEvent(1509, null);
            }

            // A refresh replaces the adapter data; otherwise the new page is passed through
            // ScreenUtils.mergeList with the existing data before it is appended, unless the list
            // is still empty.
            private void applyOpusList(List<OpusInfo> list) {
                if (refreshPending) {
                    adapter.setData(list);
                    // On a refresh, the existing item count is treated as 0.
                    updateLoadMoreState(0, list == null ? 0 : list.size());
                } else {
                    List<OpusInfo> originalList = adapter.getData();

                    updateLoadMoreState(originalList == null ? 0 : originalList.size(), list == null ? 0 : list.size());

                    if (originalList == null || originalList.size() == 0) {
                        adapter.appendData(list);
                    } else {
                        List<OpusInfo> filteredList = ScreenUtils.mergeList(originalList, list);
                        adapter.appendData(filteredList);
                    }
                }
                refreshPending = false;
            }

            // The footer is shown only when there is no next page and the list is not a short
            // single page; for example, a first and last page of 3 items gets no footer, while one
            // of 10 items does.
            private void updateLoadMoreState(int originalList, int newList) {
                if (hasNextPage()) {
                    adapter.setHasFooter(false);
                } else if (originalList == 0 && newList <= 4) {
                    adapter.setHasFooter(false);
                } else {
                    adapter.setHasFooter(true);
                }
            }

            @Override
            public void onNetworkError() {
                if (facade == null || facade.isFinishing()) {
                    return;
                }
                // Clearing the flag makes the next result append again unless another refresh sets
                // it.
                refreshPending = false;
                finishLoadingState();
                facade.dispatchEvent(1509, null);
            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
                if (facade == null || facade.isFinishing()) {
                    return;
                }
                refreshPending = false;
                // The server message is shown only when both an error code and a non-empty message
                // are present; otherwise the common loading-failure string is used.
                if (errCode != null && !TextUtils.isEmpty(errMsg)) {
                    getLoadingView().showFailureMessage(errMsg);
                } else {
                    getLoadingView().showFailureMessage(PageController.this.getActivity().getString(R.string.fx_common_loading_fail));
                }

                onLoadFailed(isFromCache(), errCode, errMsg);
                facade.dispatchEvent(1509, null);
            }
        };

    }

}
