/*
 * Shows a topic's videos as a three-column grid under a header view, with pull-to-refresh and
 * paging. onViewClick wires everything to the given root view and starts the first load. The inner
 * page loader then requests page 1 as the topic detail and later pages as plain video lists, both
 * of which write into the shared adapter and the hasNext flag. Scrolling prefetches pages, pauses
 * animated covers while moving and resumes them when idle, and reports scroll state and offset to
 * the facade as events 1001 and 1007. The other view methods use the loader, list and layouts, so
 * onViewClick must run first.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.paging.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrUIHandlerAdapter;
import com.zaltatro.fanxing.core.widget.ptr.indicator.PtrIndicator;
import com.zaltatro.fanxing.shortvideo.topic.api.TopicDetailRequest;
import com.zaltatro.fanxing.shortvideo.topic.api.TopicDetailVideosRequest;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.entity.OpusListEntity;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.topiccollection.adapter.TopicDetailAdapter;
import com.zaltatro.shortvideoapp.module.topiccollection.service.TopicCacheService;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TopicContentView implements TopicDetailAdapter.OnOpusClickListener, TopicContract.ContentView {
    /**
     * Running sum of vertical scroll deltas since the listener was attached. It is never reset
     * here, so a refresh does not zero it.
     */
    private int scrollY = 0;
    private int topOffset;
    private Context context;
    private ContentHandler handler;
    /**
     * Created in onViewClick; until then the scroll checks guard against null.
     */
    private TopicPageLoader pageLoader;// 页面加载器
    /**
     * Last page request handed to requestPage; the response callbacks read its page size.
     */
    private AbsPageDelegate.PageRequest pageInfo;
    private RecyclerView.OnScrollListener scrollListener;
    private TopicDetailAdapter adapter;// 视频列表适配器
    private FanxingGridLayoutManager layoutManager;
    private TopicContract.VideoListPresenter presenter;
    /**
     * Written by both response handlers before the host-finishing check, and read by
     * TopicPageLoader.hasNextPage. A null response sets it false.
     */
    private boolean hasNext;// 是否有下一页
    private Facade facade;
    private View refreshLayout;
    private View loadingLayout;
    private RecyclerView recyclerView;

    /**
     * Holds the view only weakly, so a queued message cannot keep the view alive. release clears
     * all pending messages.
     */
    private static class ContentHandler extends Handler {
        private final static int WHAT_INIT_WEBP = 1;
        private final WeakReference<TopicContentView> contentRef;

        public ContentHandler(TopicContentView view) {
            contentRef = new WeakReference<TopicContentView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the view has already been collected, the message is dropped.
            TopicContentView view = contentRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_INIT_WEBP:
                    view.toggleWebpAnimation(true);
                    break;
            }
        }
    }

    private Rect visibleRect = new Rect();
    private Bundle savedState = new Bundle();

    public TopicContentView(Facade facade, TopicContract.VideoListPresenter pre) {
        this.facade = facade;
        this.context = facade.getActivity();
        this.presenter = pre;
        // Created in the constructor but attached only in onViewClick, and detached in release.
        this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    //自动开始加载下一页
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Prefetches when the drag starts within 15 items of the end. For example,
                    // with 60 items the threshold is 45, so a last visible position of 46 triggers
                    // loadNextPage while 45 does not.
                    if (pageLoader != null && pageLoader.hasNextPage() && lastVisibleItem > (totalItemCount - 15)) {
                        pageLoader.loadNextPage(true);
                    }
                    //无法继续上滑且没有更多内容时给出提示
                    if (!TopicContentView.this.recyclerView.canScrollVertically(1) && pageLoader != null && !pageLoader.hasNextPage()) {
                        ToastUtils2.makeResToastWithDuration(context, R.string.sv_common_has_no_data, Toast.LENGTH_SHORT);
                    }
                }

                // Animated covers run only while the list is at rest; dragging and settling stop
                // them.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    toggleWebpAnimation(true);
                } else {
                    toggleWebpAnimation(false);
                }

                // Every state change is forwarded to the facade as event 1001 with the new state.
                Bundle params = new Bundle();
                params.putInt("extra_key_int", newState);
                facade.dispatchEvent(1001, params);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is negative when scrolling up, so the sum tracks the net offset that is sent
                // as event 1007.
                scrollY += dy;
                Bundle params = new Bundle();
                params.putInt("extra_key_int", scrollY);
                facade.dispatchEvent(1007, params);
            }
        };
        handler = new ContentHandler(this);
        // Sum of two dimension resources in pixels, truncated to int.
        topOffset = (int) (context.getResources().getDimension(R.dimen.fx_sv_music_pop_title_height) + context.getResources().getDimension(R.dimen.fx_common_40dp));
    }

    @Override
    public void onViewClick(View v) {
        // Builds a fresh loader on each call, bound to the given root view. The empty view's click
        // handler retries with a refresh.
        pageLoader = new TopicPageLoader((Activity) context);
        pageLoader.setNormalViewId(-1);
        pageLoader.setPullRefreshViewId(R.id.fx_common_pulltorefresh_layout);
        pageLoader.setRootView(v);
        pageLoader.getLoadingView().setEmptyImage(R.drawable.dk_pub_empty_img_follow_240x240);
        pageLoader.getLoadingView().setEmptyText(v.getResources().getString(R.string.dk_topic_collection_empty_tip));
        pageLoader.getLoadingView().setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageLoader.refresh(true);
            }
        });

        refreshLayout = v.findViewById(R.id.fx_common_refresh_layout);
        loadingLayout = v.findViewById(R.id.fx_common_loading_layout);

        // A pull-to-refresh stops the cover animations; they restart when the indicator reports
        // status 1.
        pageLoader.getPtrFrameLayout().addPtrUIHandler(new PtrUIHandlerAdapter() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                toggleWebpAnimation(false);
            }

            @Override
            public void onPositionChanged(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                super.onPositionChanged(ptrFrameLayout, isUnderTouch, status, ptrIndicator);
                if (status == 1) {
                    toggleWebpAnimation(true);
                }
            }

            @Override
            public void onRefreshComplete(PtrFrameLayout ptrFrameLayout) {
                super.onRefreshComplete(ptrFrameLayout);
            }
        });

        // Relies on a presenter implementing HeaderView being registered on the facade; a missing
        // one would fail at getView.
        TopicContract.HeaderView headerView = facade.getPresenter(TopicContract.HeaderView.class);

        adapter = new TopicDetailAdapter((Activity) context);
        adapter.setHeaderView(headerView.getView());
        adapter.setOnItemClickListener(this);

        layoutManager = new FanxingGridLayoutManager(context, 3);
        layoutManager.setTag("TopicContentView");
        // The list comes from the loader's refresh child, so it exists only after setRootView.
        recyclerView = (RecyclerView) pageLoader.getRefreshChild();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);
        adapter.setRecyclerView(recyclerView);

        // Starts the first load, which goes to requestTopicDetail because it is page 1.
        pageLoader.refresh(true);
    }

    @Override
    public void onItemClick(ArrayList<OpusInfo> opusInfos, int position) {
        // The loader's current page is passed on as playVideo's cacheId.
        presenter.playVideo(opusInfos, position, pageLoader.getCurrentPage());
    }

    /**
     * The enabled argument is ignored; a refresh is always requested with true.
     */
    @Override
    public void refresh(boolean enabled) {
        pageLoader.refresh(true);
    }

    @Override
    public void release() {
        // The null check covers release being called before onViewClick. The handler, by contrast,
        // always exists from the constructor.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void toggleWebpAnimation(boolean startWebpAnim) {
        // Reads the manager from the list rather than the field, and returns early if none is set.
        FanxingGridLayoutManager layoutManager = (FanxingGridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // Records the mode on the adapter as well as acting on the currently visible holders
        // below.
        adapter.setAutoPlay(startWebpAnim);
        Logger.log("xyz startWebpAnim =" + startWebpAnim);
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (lastVisibleItem >= 0) {
            // A negative first position is clamped to 0 while the last position is valid, so the
            // loop still covers the top rows.
            if (firstVisibleItem < 0) {
                firstVisibleItem = 0;
            }
            if (firstVisibleItem <= lastVisibleItem) {
                for (int pos = firstVisibleItem; pos <= lastVisibleItem; pos++) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pos);
                    // Only video holders have covers; the header and any other row types are
                    // skipped.
                    if (viewHolder != null && viewHolder instanceof TopicDetailAdapter.OpusViewHolder) {
                        TopicDetailAdapter.OpusViewHolder holder = (TopicDetailAdapter.OpusViewHolder) viewHolder;
                        // A cover whose controller has no animatable yet, for example a still
                        // image or one not loaded, is left alone.
                        Animatable avatarAni = holder.coverImage.getController().getAnimatable();
                        if (avatarAni != null) {
                            if (startWebpAnim) {
                                if (!avatarAni.isRunning()) {
                                    avatarAni.start();
                                }
                            } else {
                                // Stopping is unconditional, while starting checks isRunning so
                                // that a running animation is not restarted.
                                avatarAni.stop();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setTopOffset(int topOffset) {
        // Assumes both layouts sit in a RelativeLayout; other parent types would fail the cast.
        // The same margin is applied to both layouts so the loading state lines up with the list.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
        params.topMargin = topOffset;
        refreshLayout.setLayoutParams(params);
        refreshLayout.requestLayout();

        RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
        loadingParams.topMargin = topOffset;
        loadingLayout.setLayoutParams(loadingParams);
        loadingLayout.requestLayout();
    }

    /**
     * Inner class so it can share hasNext, adapter, pageInfo and facade with the enclosing view.
     */
    private class TopicPageLoader extends AbsPageDelegate {
        public TopicPageLoader(Activity activity) {
            // Page size 30; the first-page handler reports this size when more pages exist.
            super(activity, 30);
        }

        @Override
        public boolean hasNextPage() {
            return hasNext;
        }

        // 列表为空时返回 true
        @Override
        protected boolean isContentEmpty() {
            return adapter == null || adapter.getOpusList().isEmpty();
        }


        @Override
        public boolean canLoad() {
            // Loading is refused once the host is finishing, which also keeps late pages from
            // starting.
            return !presenter.isHostFinishing();
        }

        @Override
        protected void onNoMorePages(boolean hasData) {
            // Shows a text toast only when the list holds no data.
            if (!presenter.isHostFinishing() && !hasData) {
                ToastUtils2.showTextToast(activity, "没有更多数据了");
            }
        }

        @Override
        protected void requestPage(PageRequest pageInfo) {
            // Stored on the outer view so the response callbacks can read the request's page size.
            TopicContentView.this.pageInfo = pageInfo;
            TopicCacheService cacheService = facade.getService(TopicCacheService.class);
            // With an empty topic id nothing is requested and no onPageLoaded or failure is
            // reported for this page.
            String topicId = cacheService.getTopicId();
            if (!TextUtils.isEmpty(topicId)) {
                // Page 1 fetches the whole topic detail, which feeds both the header and the first
                // videos; later pages fetch only videos by page number.
                if (pageInfo.getPage() == 1) {
                    requestTopicDetail(facade.getActivity(), topicId);
                } else {
                    requestOpusPage(facade.getActivity(), topicId, pageInfo.getPage());
                }
            }
        }

        /**
         * 请求第一页的内容数据
         */
        private void requestTopicDetail(Context context, String topicId) {
            TopicDetailRequest topicDetailRequest = new TopicDetailRequest(context);
            topicDetailRequest.getTopicDetail(topicId, new BaseProtocol.ClassObjectHandler<TopicDetailListEntity>() {

                @Override
                public void onObject(TopicDetailListEntity topicDetail) {
                    // Computed before the host-finishing check, so the flag stays current even for
                    // a response that is otherwise ignored.
                    hasNext = topicDetail != null && topicDetail.getVideos().isHasNext();

                    if (!presenter.isHostFinishing() && topicDetail != null) {
                        List<OpusInfo> videos = topicDetail.getVideos().getList();
                        // An empty video list leaves the adapter's current data unchanged.
                        if (videos.size() > 0) {
                            adapter.setData(videos);
                        }

                        // Event 1005 hands the whole detail to the header presenter, which binds
                        // it and fills the share card.
                        Bundle params = new Bundle();
                        params.putParcelable("extra_key_object", topicDetail);
                        facade.dispatchEvent(1005, params);

                        // Reports a full page of 30 when more pages exist and 0 otherwise, so the
                        // loader sees a short page when there is no next page.
                        int newItemCount = topicDetail.getVideos().isHasNext() ? TopicPageLoader.this.getPageSize() : 0;
                        onPageLoaded(newItemCount, isFromCache(), getLastUpdateTime());
                    } else {
                        // Reached when the host is finishing or the detail is null; the loader is
                        // still told the page finished.
                        onPageLoaded(pageInfo.getPageSize(), isFromCache(), getLastUpdateTime());
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    if (!presenter.isHostFinishing()) {
                        onLoadFailed(isFromCache(), errorCode, errorMessage);
                        // Error code 1170007 additionally switches the loading view to its empty
                        // state with a fixed message and the current empty image.
                        if (errorCode == 1170007) {
                            pageLoader.getLoadingView().showEmpty("话题不存在", pageLoader.getLoadingView().getEmptyImage());
                        }
                    }
                }

                @Override
                public void onNetworkError() {
                    if (!presenter.isHostFinishing()) {
                        // A network error only ends the loading state; no failure is reported to
                        // the loader.
                        finishLoadingState();
                    }
                }
            });
        }

        private void requestOpusPage(Context context, String topicId, int curPage) {
            TopicDetailVideosRequest topicDetailVideosRequest = new TopicDetailVideosRequest(context);
            topicDetailVideosRequest.getTopicVideos(topicId, curPage, new BaseProtocol.ClassObjectHandler<OpusListEntity>() {

                @Override
                public void onObject(OpusListEntity responseEntity) {
                    // As on page 1, a null response ends paging.
                    hasNext = responseEntity != null && responseEntity.isHasNext();

                    if (!presenter.isHostFinishing() && responseEntity != null) {
                        List<OpusInfo> videos = responseEntity.getList();
                        if (videos != null && !videos.isEmpty()) {
                            List<OpusInfo> datas = adapter.getOpusList();
                            // Drops videos already in the list, using OpusInfo equality, before
                            // appending. For example, a page of 30 with 2 already shown appends
                            // 28.
                            videos.removeAll(datas);
                            adapter.appendData(videos);
                        }
                        // The full request page size is reported whatever was appended, so paging
                        // continues while hasNext is true.
                        onPageLoaded(pageInfo.getPageSize(), isFromCache(), getLastUpdateTime());
                    } else {
                        onPageLoaded(pageInfo.getPageSize(), isFromCache(), getLastUpdateTime());
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    if (!presenter.isHostFinishing()) {
                        onLoadFailed(isFromCache(), errorCode, errorMessage);
                    }
                }

                @Override
                public void onNetworkError() {
                    if (!presenter.isHostFinishing()) {
                        finishLoadingState();
                    }
                }
            });
        }
    }

}
