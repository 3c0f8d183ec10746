/*
 * Shows one kind of search result (music, topics, short videos, users or 串串, picked by type) in a
 * RecyclerView and loads it page by page through the inner SearchPager. The host sets type, from,
 * source, userCount, listener and the refresh flag before the view is created, because initViews
 * and createAdapter read them only once. search(keyword) clears the adapter and calls
 * pager.refresh(true). SearchPager.requestPage then picks a request by type, and SearchCallback
 * either replaces the list (the first page after a refresh, tracked by the shared replaceMode
 * flag) or appends to it. Loading, empty and error states reuse the pager's loading view at
 * different sizes. The scroll listener asks for the next page and shows a single "no more data"
 * toast at the bottom.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.paging.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.adapter.OpusAdapter;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.search.adapter.AudioSearchAdapter;
import com.zaltatro.fanxing.shortvideo.search.adapter.MontageAdapter;
import com.zaltatro.fanxing.shortvideo.search.adapter.SearchHotAdapter;
import com.zaltatro.fanxing.shortvideo.search.adapter.SearchItemProvider;
import com.zaltatro.fanxing.shortvideo.search.adapter.SearchUserAdapter;
import com.zaltatro.fanxing.shortvideo.search.adapter.TopicAdapter;
import com.zaltatro.fanxing.shortvideo.search.model.SearchPlaceholder;
import com.zaltatro.fanxing.shortvideo.search.protocol.AudioSearchRequest;
import com.zaltatro.fanxing.shortvideo.search.protocol.LvSearchRequest;
import com.zaltatro.fanxing.shortvideo.search.protocol.SearchTypeRequest;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchHotEntity;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchSvEntity;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchUserEntity;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.adapter.AtUserAdapter;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

public class SVSearchResultFragment extends com.zaltatro.fanxing.core.common.base.BaseFragment {
    /**
     * Built once by createAdapter from type. It stays null for type 4 with from == 1 when the
     * activity is not an AtUserAdapter.Callback; search, clearKeyword and the fan methods check
     * for null.
     */
    private HolderAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Holds FanxingGridLayoutManager for type 3 and HorizontalLayoutManager otherwise, so both
     * must be LinearLayoutManager subtypes. The scroll listener reads item count and last visible
     * position from it.
     */
    private LinearLayoutManager layoutManager;
    private SearchHotController headerHelper;
    /**
     * Result kind 1 to 5, as named in getTitle. newInstance sets it, and initViews, createAdapter
     * and requestPage read it.
     */
    private int type;
    /**
     * When 1, type 4 uses AtUserAdapter, fed through setFanList, addFan and removeFan instead of
     * SearchUserAdapter, and requestPage uses a fan-entity callback.
     */
    private int from;
    /**
     * Only compared with 136 in the music item click, where it changes the from code that is
     * passed on.
     */
    private int source;
    /**
     * Passed to AtUserAdapter's constructor, so setUserCount has to come before the view is
     * created.
     */
    private int userCount;
    /**
     * SearchPager.refresh sets it. The success callback that consumes it clears it, and so does
     * either failure path, so only the first page after a refresh replaces the list.
     */
    private boolean replaceMode = false;
    /**
     * Created in onCreate, handed to AudioSearchAdapter for music results and released in
     * onDestroy.
     */
    private RecordMaterialManager player;
    /**
     * Read only when initViews builds SearchHotController, so calling setListener after view
     * creation has no effect.
     */
    private SearchHotAdapter.OnTagClickListener listener;
    /**
     * Copied to the pager once in initViews.
     */
    private boolean refreshEnabled = true;
    private String keyword;
    /**
     * Created in initViews just before adapter, so it is null until the view exists.
     */
    private SearchPager pager;

    /**
     * Only type is set here; every other option comes through its setter.
     */
    public static SVSearchResultFragment newInstance(int type) {
        SVSearchResultFragment instance = new SVSearchResultFragment();
        instance.setType(type);
        return instance;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
    public void setFrom(int from) {
        this.from = from;
    }

    public void setSource(int source) {
        this.source = source;
    }
    /**
     * Returns null for any type outside 1 to 5.
     */
    public String getTitle() {
        String title = null;
        switch (type) {
            case 1:
                title = "音乐";
                break;
            case 2:
                title = "话题";
                break;
            case 3:
                title = "短视频";
                break;
            case 4:
                title = "用户";
                break;
            case 5:
                title = "串串";
                break;
        }
        return title;
    }

    /**
     * Drops the keyword and the items but starts no request.
     */
    public void clearKeyword() {
        this.keyword = null;
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * Before onViewCreated the adapter is null, so only the keyword is stored and nothing is
     * requested here.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        if (adapter != null) {
            adapter.clear();
            // Adapters that implement SearchItemProvider also get the keyword, before the refresh
            // reloads page one.
            if (adapter instanceof SearchItemProvider) {
                ((SearchItemProvider) adapter).setKeyword(this.keyword);
            }
            // refresh(true) sets replaceMode, so the first page replaces the list that was just
            // cleared.
            pager.refresh(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onViewCreated so that createAdapter can pass it to AudioSearchAdapter.
        player = new RecordMaterialManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dk_search_result_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pager is only built in initViews, so it is null if the view was never created.
        if(pager != null) {
            pager.release();
        }
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.restoreCurrentAudio();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.persistCurrentAudio();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(pager != null) {
            pager.detach();
        }
    }

    /**
     * 初始化视图
     */
    private void initViews(View rootView) {
        // Music results load 45 items per page; every other type loads 30.
        pager = new SearchPager(getActivity(), type == 1 ? 45 : 30);
        // The same pull-to-refresh layout serves as both the normal view and the pull-refresh
        // view.
        pager.setNormalViewId(R.id.fx_common_pulltorefresh_layout);
        pager.setPullRefreshViewId(R.id.fx_common_pulltorefresh_layout);
        pager.setRootView(rootView);
        pager.setRefreshEnabled(refreshEnabled);
        // Short videos get FanxingGridLayoutManager built with 2, 1 and false; every other type
        // uses HorizontalLayoutManager.
        if (type == 3) {
            layoutManager = new FanxingGridLayoutManager(activity, 2, 1, false);
            ((FanxingGridLayoutManager) layoutManager).setTag("SVSearchResultFragment##RecyclerView");
        } else {
            layoutManager = new HorizontalLayoutManager(getActivity());
        }
        // recyclerView must be assigned before createAdapter, which passes it to
        // AudioSearchAdapter and adds the 串串 item decoration to it.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        createAdapter();
        recyclerView.setAdapter(adapter);
        // pager must already exist because showLoading drives its loading view. headerHelper is
        // still null here, so hideHeader skips it.
        showLoading();
        // listener and activity are read at this point, so setListener has to be called first.
        headerHelper = new SearchHotController(activity, this.listener);
        headerHelper.bindView(rootView);
    }

    /**
     * 创建适配器
     */
    private void createAdapter() {
        switch (type) {
            case 1:
                adapter = new AudioSearchAdapter(getContext(), recyclerView, player);
                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        AudioEntity entity = (AudioEntity) adapter.getItem(position);
                        // This local from shadows the field. Music items open the audio collection
                        // with code 9, or 12 when source is 136.
                        int from = 9;
                        if (source == 136) {
                            from = 12;
                        }
                        PageRouter.openAudioCollection(getContext(), entity, from);
                        StatisticsReporter.onEvent("dk_search_audio_list_result_item_click");
                    }
                });
                break;
            case 2:
                adapter = new TopicAdapter(getContext());
                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        TopicEntity topicEntity = (TopicEntity) adapter.getItem(position);
                        PageRouter.openTopicDetail(getContext(), topicEntity.getId());
                    }
                });
                break;
            case 3:
                adapter = new OpusAdapter(getActivity());
                adapter.setOnItemClickListener(new OpusAdapter.OnOpusClickListener() {
                    @Override
                    public void onOpusClick(OpusInfo entity, int position) {
                        // Opening the player needs a logged-in user, a non-null entity and an
                        // adapter; otherwise the click does nothing.
                        if (LoginChecker.isLogin() && entity != null && adapter != null) {
                            ArrayList<OpusInfo> itemEntityList = adapter.getItems();
                            Bundle bundle = new Bundle();
                            bundle.putInt("key.from", 124);
                            // The position comes from indexOf in the full item list. The whole
                            // list goes to the player, along with the current page index and the
                            // keyword.
                            bundle.putInt("key.position", itemEntityList.indexOf(entity));
                            bundle.putInt("key.page.index", pager.getCurrentPage());
                            bundle.putString("key.keyword", keyword);
                            PageRouter.openPlayer(activity, bundle, itemEntityList);
                            StatisticsReporter.onEvent("dk_search_video_list_result_item_click");
                        }
                    }

                    @Override
                    public void onItemClick(View itemView, int position) {
                    }

                    @Override
                    public void onOpusAvatarClick(OpusInfo entity) {
                        PageRouter.openUserHome(getActivity(), entity.getKugou_id());
                    }
                });
                break;
            case 4:
                // When from == 1 the at-user adapter is used and the early return skips the click
                // listener. If the activity is not an AtUserAdapter.Callback, adapter stays null.
                if (from == 1) {
                    if (activity instanceof AtUserAdapter.Callback) {
                        adapter = new AtUserAdapter(2, this.userCount, ((AtUserAdapter.Callback) activity));
                    }
                    return;
                }
                adapter = new SearchUserAdapter(getContext());
                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        SearchUserEntity entity = (SearchUserEntity) adapter.getItem(position);
                        PageRouter.openUserHome(getActivity(), entity.kugou_id);
                        StatisticsReporter.onEvent("dk_search_user_list_result_item_click");
                    }
                });
                break;
            case 5:
                // 串串 results get a 2dp bottom gap under each item through SpaceItemDecoration.
                recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dp2px(getContext(), 2.0F)));
                adapter = new MontageAdapter(getContext());
                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("key.from", 135);
                        // Unlike type 3, the adapter position is sent as is, together with the
                        // page size, and the keyword goes under key.search.keyword.
                        bundle.putInt("key.position", position);
                        bundle.putInt("key.page.index", pager.getCurrentPage());
                        bundle.putInt("key.page.size", pager.getPageSize());
                        bundle.putString("key.search.keyword", keyword);
                        PageRouter.openBunchVideo(getContext(), bundle, adapter.getItems());
                        StatisticsReporter.onEvent("dk_search_bunch_list_result_item_click");
                    }
                });
                break;
        }
    }

    /**
     * 显示空
     */
    private void showEmptyView() {
        // The empty state reuses the failure display with the empty-result tip, sets view state 0,
        // clears the fail text and removes the retry listener.
        pager.getLoadingView().showFailure(getActivity().getString(R.string.dk_search_result_empty_new_tip));
        pager.getLoadingView().setViewState(0);
        pager.getLoadingView().setFailText("");
        pager.getLoadingView().setRetryListener(null);
        View view = pager.getLoadingView().getRootView();
        if (view != null) {
            // The existing layout params are kept, but the height becomes 100dp converted to
            // pixels, instead of filling the parent as in the loading and error states.
            ViewGroup.LayoutParams vl = view.getLayoutParams();
            vl.height = ScreenUtils.dp2px(activity.getApplicationContext(), 100.0F);
            view.setLayoutParams(vl);
        }
        // The hot-search hint is shown only in the empty state; loading and error both hide it.
        if (headerHelper != null) {
            headerHelper.setHintVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示错误
     */
    private void showErrorView() {
        pager.getLoadingView().setFailText("");
        // Retry checks connectivity first. When offline it shows a network toast and sends no
        // request; when online it runs refresh(true), so the list is replaced starting from the
        // first page.
        pager.getLoadingView().setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    if (!NetworkUtil.isNetworkConnected(activity
                            .getApplicationContext())) {
                        ToastUtils2.makeTextToast(activity, activity
                                .getResources()
                                .getString(
                                        R.string.fx_network_error_off));
                    } else {
                        pager.refresh(true);
                    }
                }
            }
        });
        pager.getLoadingView().setEmptyListener(null);
        View view = pager.getLoadingView().getRootView();
        if (view != null) {
            // Error and loading both stretch the overlay to MATCH_PARENT in both directions,
            // undoing the 100dp height that showEmptyView sets.
            FrameLayout.LayoutParams vl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(vl);
        }
        hideHeader();
    }

    /**
     * 设置加载静默显示
     */
    public void setLoadingVisible(boolean isShow) {
        // This method, setFanList, addFan and removeFan act only in the from == 1 mode with an
        // AtUserAdapter; otherwise they do nothing.
        if (from == 1) {
            if (adapter instanceof AtUserAdapter) {
                ((AtUserAdapter) adapter).setVisible(isShow);
            }
        }
    }

    public void setFanList(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list) {
        if (from == 1) {
            if (adapter instanceof AtUserAdapter) {
                ((AtUserAdapter) adapter).setFanList(list);
            }
        }
    }

    public void addFan(SVMineFansFollowListEntity.SVMineFansFollowEntity item) {
        if (from == 1) {
            if (adapter instanceof AtUserAdapter) {
                ((AtUserAdapter) adapter).addFan(item);
            }
        }
    }

    public void removeFan(SVMineFansFollowListEntity.SVMineFansFollowEntity item) {
        if (from == 1) {
            if (adapter instanceof AtUserAdapter) {
                ((AtUserAdapter) adapter).removeFan(item);
            }
        }
    }

    /**
     * Read only when createAdapter builds AtUserAdapter.
     */
    public void setUserCount(int num) {
        userCount = num;
    }

    /**
     * 显示加载
     */
    public void showLoading() {
        // Also called from SearchPager.showLoading, after the pager's own loading step.
        pager.getLoadingView().showLoadingView();
        View view = pager.getLoadingView().getRootView();
        if (view != null) {
            ViewGroup.LayoutParams vl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(vl);
        }
        hideHeader();
    }

    public void setRefreshEnabled(boolean enable) {
        this.refreshEnabled = enable;
    }

    public void setListener(SearchHotAdapter.OnTagClickListener listener) {
        this.listener = listener;
    }

    /**
     * Pager that asks the fragment's adapter whether there is content, mirrors the empty and
     * loading states into the fragment's views, and fetches each page with a request chosen by
     * type.
     */
    class SearchPager extends AbsPageDelegate {
        public SearchPager(Activity activity, int pageSize) {
            super(activity, pageSize);
        }

        public boolean isEmpty() {
            // A missing adapter counts as empty.
            return adapter == null || adapter.getItems().isEmpty();
        }

        @Override
        protected void showEmpty() {
            // The fragment's empty view is set up before the base class's showEmpty runs.
            showEmptyView();
            super.showEmpty();
        }

        @Override
        protected void showLoading() {
            super.showLoading();
            // The qualified call is needed because an unqualified showLoading() here would call
            // this same method again.
            SVSearchResultFragment.this.showLoading();
        }

        /**
         * LoadingDelegate's check: true while there is nothing to show (the state overlay is
         * used then).
         */
        @Override
        protected boolean isContentEmpty() {
            return isEmpty();
        }

        @Override
        public void refresh(boolean showLoading) {
            // The flag is set before super.refresh so that the callback for the page it requests
            // replaces the items rather than appending them.
            replaceMode = true;
            super.refresh(showLoading);
        }

        @Override
        protected void requestPage(PageRequest page) {
            // SearchTypeRequest serves types 2, 3 and 4. Music and 串串 use their own requests and
            // return early.
            SearchTypeRequest protocol = new SearchTypeRequest(this.getActivity());
            SearchCallback searchCallback = null;
            if (type == 1) {
                // Shared audio playback is stopped before a music search.
                AudioPlaybackManager.getInstance().stop();
                // Each new SearchCallback<X>() {} is an empty anonymous subclass, which records X
                // in its generic superclass. The element type depends on type and, for users, also
                // on from.
                searchCallback = new SearchCallback<AudioEntity>() {};
                new AudioSearchRequest(this.getActivity()).searchAudio(page.getPage(), page.getPageSize(), keyword, searchCallback);
                return;
            } else if (type == 2) {
                searchCallback = new SearchCallback<TopicEntity>() {};
            } else if (type == 4) {
                if (from == 1) {
                    searchCallback = new SearchCallback<SVMineFansFollowListEntity.SVMineFansFollowEntity>() {};
                } else {
                    searchCallback = new SearchCallback<SearchUserEntity>() {};
                }
            } else if (type == 3) {
                searchCallback = new SearchCallback<SearchSvEntity>() {};
            } else if (type == 5) {
                searchCallback = new SearchCallback<OpusInfo>() {};
                // searchLv takes the keyword first, then page and page size, unlike the other two
                // requests.
                new LvSearchRequest(this.getActivity()).searchLv(keyword, page.getPage(), page.getPageSize(), searchCallback);
                return;
            }
            protocol.searchByType(type, page.getPage(), page.getPageSize(), keyword, searchCallback);
        }
        /**
         * Shared response handler: it passes the key names hasNext and list to HasNextListHandler,
         * sends success into bindItems and onPageLoaded, and sends failures into the fragment's
         * error view.
         */
        abstract class SearchCallback<T extends AreaInfo> extends BaseProtocol.HasNextListHandler<T> {
            public SearchCallback() {
                super("hasNext", "list");
            }

            @Override
            public void onNetworkError() {
                getLoadingView().setFailText("");
                showNetworkError();
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                getLoadingView().setFailText("");
                showLoadFailure(errorCode, errorMessage, isFromCache());
            }

            @Override
            public void onHasNextList(boolean hasNextPage, List<T> list) {
                // Responses that arrive after the activity is invalid are dropped without touching
                // the adapter or replaceMode.
                if (SearchPager.this.isActivityInvalid()) {
                    return;
                }
                bindItems(list);
                getLoadingView().setFailText("");
                // onPageLoaded gets the full page size when hasNextPage is true and 0 otherwise,
                // never the list's size. For example, with a page size of 30 and hasNextPage true
                // it reports 30 even if 12 items came back.
                onPageLoaded(hasNextPage ? getPageSize() : 0, isFromCache(), getLastUpdateTime());
                StatisticsReporter.reportEvent("dk_search_result_success", StatisticsParams.create());
            }

            public void bindItems(List<T> list) {
                // The flag is cleared first, so only one page per refresh replaces the list.
                if (replaceMode) {
                    replaceMode = false;
                    adapter.setData(list);
                } else {
                    // For later pages, the existing items and the new page go through
                    // ScreenUtils.mergeList, and the result is passed to addData.
                    List<T> datas = ScreenUtils.mergeList(adapter.getItems(), list);
                    adapter.addData(datas);
                }
            }
            private void showNetworkError() {
                if (SearchPager.this.isActivityInvalid()) {
                    return;
                }
                // A failure clears replaceMode; a retry goes through refresh(true), which sets it
                // again.
                replaceMode = false;
                showErrorView();
                finishLoadingState();
            }

            private void showLoadFailure(Integer errorCode, String errorMessage, boolean isFromCache) {
                if (SearchPager.this.isActivityInvalid()) {
                    return;
                }
                replaceMode = false;
                // Falls back to the generic load-failure text when there is no code or no message.
                // For example, code 500 with an empty message still shows the generic text.
                if (errorCode == null || TextUtils.isEmpty(errorMessage)) {
                    getLoadingView().setErrorText(SearchPager.this.getActivity().getString(R.string.fx_common_loading_fail));
                } else {
                    getLoadingView().setErrorText(errorMessage);
                }
                showErrorView();
                // onLoadFailed is told whether the failed result came from the cache.
                onLoadFailed(isFromCache, errorCode, errorMessage);
            }
        }
    }

    /**
     * Uses adapter.isEmpty(), while SearchPager.isEmpty checks getItems(); both treat a null
     * adapter as empty.
     */
    public boolean isAdapterEmpty() {
        return adapter == null || adapter.isEmpty();
    }

    public void bindHot(SearchHotEntity entity) {
        if (headerHelper != null) {
            headerHelper.setHotEntity(entity);
        }
    }

    public void setAdapterVisible(boolean isVisible) {
        // Only music results react to this; other adapters are left alone.
        if (adapter != null && adapter instanceof AudioSearchAdapter) {
            ((AudioSearchAdapter) adapter).setVisible(isVisible);
        }
    }

    /**
     * Adds only a bottom offset of space pixels under each item; the left, top and right offsets
     * stay 0.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.top = 0;
            outRect.right = 0;
            outRect.bottom = space;
        }
    }

    private void hideHeader() {
        if (headerHelper != null) {
            headerHelper.setHintVisibility(View.GONE);
        }
    }

    /**
     * Keeps the no-more-data toast to one showing per arrival at the bottom. It is reset once the
     * list can scroll down again.
     */
    private boolean noMoreShown = false;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Any scroll state change hides the soft keyboard.
            ScreenUtils.hideInput(getActivity());
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // The next-page check runs on every state change, using the last visible position, the
            // item count and hasNextPage.
            if (pager != null && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(lastVisibleItem, totalItemCount, pager
                    .hasNextPage())) {
                pager.loadNextPage(true);
            }
            // 0 is RecyclerView.SCROLL_STATE_IDLE, so the bottom check runs only after scrolling
            // stops.
            if (newState == 0) {//showNoMoreInfo
                // canScrollVertically(1) returning false means the list cannot move further down.
                boolean reachBottom = !SVSearchResultFragment.this.recyclerView.canScrollVertically(1);
                if (reachBottom) {
                    if (pager != null && !pager.hasNextPage() && !noMoreShown) {
                        noMoreShown = true;
                        ToastUtils2.makeResToastWithDuration(getContext(),
                                R.string.sv_common_has_no_data, Toast.LENGTH_SHORT);
                    }
                } else {
                    noMoreShown = false;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * On a SearchPlaceholder event, hides the music adapter's content and stops shared audio
     * playback.
     */
    public void onEventMainThread(SearchPlaceholder event) {
        setAdapterVisible(false);
        AudioPlaybackManager.getInstance().stop();
    }
}
