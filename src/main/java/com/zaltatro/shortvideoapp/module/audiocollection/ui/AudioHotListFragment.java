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
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.Presenter;
import com.zaltatro.shortvideoapp.module.audiocollection.adapter.OpusGridAdapter;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDetailListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.request.AudioCollectionRequest;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot tab of the song page (tab 1, beside AudioNewestListFragment's latest tab): the videos
 * made with the sound as the server ranks them (sort 0), 30 a page, the first three marked with
 * their rank. A video opens the player on this list, which goes on with the same order.
 */
public class AudioHotListFragment extends AudioSubListFragment implements OpusGridAdapter.OnOpusClickListener {

    private PageLoader pageLoader;
    private AudioEntity audioEntity;
    private int matchType;
    private View refreshView;
    private View loadingView;
    /** Set by a refresh, so the page that comes back replaces the list. */
    private boolean forceRefresh = false;

    /** Presenters are kept by interface, so this tab's handler has its own. */
    interface HotEventsFacade extends Presenter {
    }

    class EventHandler extends BasePresenter implements HotEventsFacade {

        EventHandler(Facade facade) {
            super(facade);
        }

        @Override
        public void onEvent(int eventId, Bundle args) {
            // 1508 pulls to refresh the visible tab; 1512 brings the header's height.
            if (eventId == 1508) {
                if (pageLoader != null && getUserVisibleHint()) {
                    pageLoader.refresh(true);
                }
            } else if (eventId == 1512) {
                adjustLayoutHeight(args.getInt("extra_key_int"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (facade != null) {
            listModel.setTab(1);
            matchType = listModel.getFromType() == 9 ? 1 : 0;
            audioEntity = listModel.getAudio();
            facade.registerPresenter(new EventHandler(facade));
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
        pageLoader.setPullToRefreshEnabled(false);
        pageLoader.setRefreshEnabled(false);
        pageLoader.setRootView(view);
        pageLoader.getLoadingView().setEmptyText(getActivity().getString(R.string.dk_audio_collection_empty_tip));
        pageLoader.getLoadingView().setEmptyImage(R.drawable.dk_pub_empty_img_follow_240x240);
        pageLoader.getLoadingView().setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageLoader.refresh(true);
            }
        });
        layoutManager = new FanxingGridLayoutManager(getActivity(), 3);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new OpusGridAdapter(getActivity(), OpusGridAdapter.TYPE_RANKING);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adjustLayoutHeight(0);
    }

    @Override
    protected void loadData() {
        pageLoader.refresh(true);
    }

    @Override
    public void onOpusClick(ArrayList<OpusInfo> listCopy, int position) {
        if (LoginChecker.checkLogin()) {
            Bundle bundle = new Bundle();
            bundle.putInt("key.from", 108);
            bundle.putInt("key.position", position);
            bundle.putInt("key.matchtype", matchType);
            bundle.putInt("key.page.index", pageLoader.getCurrentPage());
            bundle.putString("key.audio.id", "" + audioEntity.audio_id);
            bundle.putString("key.user.audio.id", audioEntity.user_audio_id);
            bundle.putInt("key.audio.sory.type", 0);
            PageRouter.openPlayer(facade.getActivity(), bundle, listCopy);
        }
    }

    /** Each placeholder gets half the screen height left under the header. */
    private void adjustLayoutHeight(int tabHeight) {
        int height = (ScreenUtils.getScreenHeight(activity) - tabHeight) / 2;
        ViewGroup.LayoutParams lp = refreshView.getLayoutParams();
        lp.height = height;
        refreshView.setLayoutParams(lp);
        ViewGroup.LayoutParams lp2 = loadingView.getLayoutParams();
        lp2.height = height;
        loadingView.setLayoutParams(lp2);
    }

    private class PageLoader extends AbsPageDelegate {

        private boolean hasNext;
        private PageRequest currentPage;

        PageLoader(Activity activity) {
            super(activity, 30);
        }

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

        @Override
        public boolean canLoad() {
            return facade != null && !facade.isFinishing();
        }

        @Override
        protected void onNoMorePages(boolean isFirstPage) {
            if (facade != null && !facade.isFinishing() && !isFirstPage) {
                ToastUtils2.makeTextToast(activity, "没有更多数据了");
            }
        }

        @Override
        protected void requestPage(PageRequest page) {
            currentPage = page;
            new AudioCollectionRequest(getActivity()).requestAudioCollection(matchType, 0,
                    "" + audioEntity.audio_id, audioEntity.user_audio_id, audioEntity.album_audio_id, 0,
                    page.getPage(), page.getPageSize(), resultCallback);
        }

        private final BaseProtocol.ClassObjectHandler<AudioDetailListEntity> resultCallback =
                new BaseProtocol.ClassObjectHandler<AudioDetailListEntity>() {
            @Override
            public void onObject(AudioDetailListEntity result) {
                if (facade == null || facade.isFinishing()) {
                    return;
                }
                List<OpusInfo> list = result == null || result.videos == null ? null : result.videos.getList();
                if (list != null && !list.isEmpty()) {
                    hasNext = result.videos.isHasNext();
                    if (forceRefresh || currentPage.getPage() == 1) {
                        adapter.setData(list);
                    } else {
                        adapter.appendData(ScreenUtils.removeDuplicates(adapter.getData(), list));
                    }
                    adapter.setHasFooter(!hasNext && adapter.getData().size() > 9);
                    forceRefresh = false;
                    handler.sendEmptyMessageDelayed(1, 500L);
                } else if (adapter.isEmpty()) {
                    showEmpty();
                }
                onPageLoaded(hasNextPage() ? getPageSize() : 0, isFromCache(), getLastUpdateTime());
                facade.dispatchEvent(1509, null);
            }

            @Override
            public void onNetworkError() {
                if (facade != null && !facade.isFinishing()) {
                    forceRefresh = false;
                    finishLoadingState();
                    facade.dispatchEvent(1509, null);
                }
            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
                if (facade != null && !facade.isFinishing()) {
                    forceRefresh = false;
                    getLoadingView().setErrorText(errCode == null || TextUtils.isEmpty(errMsg)
                            ? getActivity().getString(R.string.fx_common_loading_fail) : errMsg);
                    onLoadFailed(isFromCache(), errCode, errMsg);
                    facade.dispatchEvent(1509, null);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageLoader != null) {
            pageLoader.release();
        }
    }
}
