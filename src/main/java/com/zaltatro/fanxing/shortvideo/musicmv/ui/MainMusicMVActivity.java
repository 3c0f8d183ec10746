/*
 * Shows the hot music MV list as a three-column grid that loads page by page. onCreate builds the
 * views and the MusicMVPageLoader in initViews and only then calls refresh, because refresh uses
 * that loader. Each page request goes through MusicMVListProtocol. The shared refreshing flag is
 * set by onRefresh and cleared when a load succeeds or fails; it decides whether a result replaces
 * the adapter's items or is merged into them. A scroll listener requests the next page near the
 * end, and a tap copies the entry into an AudioEntity, opens the audio collection page and reports
 * an event.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.paging.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.musicmv.adapter.MusicMVAdapter;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.protocol.MusicMVListProtocol;
import com.zaltatro.shortvideo.common.model.base.AreaInfo;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainMusicMVActivity extends BaseUIActivity {
    private MusicMVAdapter adapter;
    private MusicMVPageLoader pageLoader;
    /**
     * True from onRefresh until the next load outcome; onDataLoaded reads it to choose between
     * replacing and merging.
     */
    private boolean refreshing = false;

    private class MusicMVPageLoader extends AbsPageDelegate {
        private int currentPage3 = getFirstPageIndex();
        private boolean hasNextPage3;

        public MusicMVPageLoader(Activity activity) {
            super(activity, 30);
        }

        @Override
        public boolean isContentEmpty() {
            // Counts as empty before the adapter exists, as well as when it holds no items.
            return MainMusicMVActivity.this.adapter == null || MainMusicMVActivity.this.adapter.getItems().isEmpty();
        }

        @Override
        protected void onNoMorePages(boolean isFirstPage) {
            super.onNoMorePages(isFirstPage);
            // The end-of-list toast appears only for later pages, not when the first page is
            // already the last.
            if (!isFirstPage && !isActivityInvalid()) {
                ToastUtils2.showTextToast(getActivity2(), "最后一页了");
            }
        }

        @Override
        protected void showContent() {
            super.showContent();
        }

        @Override
        protected void onRefresh() {
            MainMusicMVActivity.this.refreshing = true;
        }

        @Override
        protected void requestPage(final PageRequest page) {
            final PagedProtocol protocol = new MusicMVListProtocol(getActivity2());
            setShowHeader(true);
            if (protocol == null) {
                onLoadFailed(null, null, false, page);
                return;
            }
            // page.isRefresh() is passed as force, so a refresh is requested as a forced load.
            protocol.loadList(page.isRefresh(), page.getPage(), page.getPageSize(), new BaseProtocol.CountHasNextListHandler<SVMusicMVInfoEntity>() {
                @Override
                public void onNetworkError() {
                    MusicMVPageLoader.this.onNetworkError();
                }

                @Override
                public void onFail(Integer errorCode, String errorMsg) {
                    // isFromCache() and getLastUpdateTime() here are read from the callback, not
                    // from the loader.
                    MusicMVPageLoader.this.onLoadFailed(errorCode, errorMsg, isFromCache(), page);
                }

                @Override
                public void onCountHasNextList(int totalCount, boolean hasNextPage, List<SVMusicMVInfoEntity> entities) {
                    // Results that arrive after the activity is no longer valid are discarded.
                    if (!MusicMVPageLoader.this.isActivityInvalid()) {
                        MusicMVPageLoader.this.onDataLoaded(hasNextPage, entities, isFromCache(), getLastUpdateTime(), page);
                    }
                }
            });
        }

        public void onDataLoaded(boolean hasNextPage, List<SVMusicMVInfoEntity> entities, boolean isFromCache, long lastUpdateTime, PageRequest page) {
            if (!isActivityInvalid()) {
                // A null list is treated as an empty page, so neither mergeData nor setData below
                // ever receives null.
                if (entities == null) {
                    entities = new ArrayList();
                }
                // A refresh replaces all items with the new page and records its index and
                // next-page flag in the loader's own fields.
                if (MainMusicMVActivity.this.refreshing) {
                    this.hasNextPage3 = hasNextPage;
                    this.currentPage3 = page.getPage();
                    MainMusicMVActivity.this.adapter.clear();
                    MainMusicMVActivity.this.adapter.setData(entities);
                } else {
                    // Otherwise the page is merged with the current items by audio_id, and the
                    // adapter is reloaded with the merged copy.
                    List<SVMusicMVInfoEntity> datas = mergeData((ArrayList<SVMusicMVInfoEntity>) MainMusicMVActivity.this.adapter.getItems(), entities);
                    MainMusicMVActivity.this.adapter.clear();
                    MainMusicMVActivity.this.adapter.setData(datas);
                }
                // Cleared on every outcome, here and in both failure paths, so the next
                // non-refresh load merges.
                MainMusicMVActivity.this.refreshing = false;
                // Passes getPageSize() while more pages exist, and 0 when the response says there
                // are none.
                onPageLoaded(hasNextPage ? getPageSize() : 0, isFromCache, lastUpdateTime);
            }
        }

        private void onNetworkError() {
            if (!isActivityInvalid()) {
                MainMusicMVActivity.this.refreshing = false;
                // Only ends the loading state; unlike onLoadFailed, it sets no error text.
                finishLoadingState();
            }
        }

        private void onLoadFailed(Integer errorCode, String errorMsg, boolean isFromCache, PageRequest pageRequest) {
            if (!isActivityInvalid()) {
                MainMusicMVActivity.this.refreshing = false;
                // The error text is set before handing off to the inherited onLoadFailed overload,
                // which takes the cache flag first.
                getLoadingView().setErrorText(getActivity2().getString(R.string.fx_common_loading_fail));
                onLoadFailed(isFromCache, errorCode, errorMsg);
            }
        }

        // Entries already in the list are replaced in place; the remaining new ones are appended.
        private List<SVMusicMVInfoEntity> mergeData(ArrayList<SVMusicMVInfoEntity> currentList, List<SVMusicMVInfoEntity> nextPageList) {
            ArrayList<SVMusicMVInfoEntity> result = new ArrayList(currentList);
            if (!nextPageList.isEmpty()) {
                if (result.isEmpty()) {
                    result.addAll(nextPageList);
                } else {
                    Iterator<SVMusicMVInfoEntity> it = nextPageList.iterator();
                    while (it.hasNext()) {
                        SVMusicMVInfoEntity temp = it.next();
                        if (temp != null) {
                            // indexOf uses SVMusicMVInfoEntity.equals, so a match means the same
                            // audio_id.
                            int w = result.indexOf(temp);
                            if (w >= 0) {
                                result.set(w, temp);
                                // Removing through the iterator avoids a
                                // ConcurrentModificationException while walking nextPageList.
                                it.remove();
                            }
                        }
                    }
                    result.addAll(nextPageList);
                }
            }
            return result;
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MainMusicMVActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_main_music_mv_activity);
        enableBack(true);
        setTitle("热门音乐MV");
        initViews();
        refresh();
    }

    private void refresh() {
        this.pageLoader.refresh(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.pageLoader != null) {
            this.pageLoader.release();
        }
    }

    private void initViews() {
        this.pageLoader = new MusicMVPageLoader(getActivity());
        this.pageLoader.setRootView(getRootView());
        this.pageLoader.setNormalViewId(R.id.fx_common_pulltorefresh_layout);
        this.pageLoader.setPullRefreshViewId(R.id.fx_common_pulltorefresh_layout);
        this.pageLoader.getLoadingView().setEmptyText(getString(R.string.dk_common_list_is_empty));
        this.pageLoader.getLoadingView().setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry performs a full refresh rather than reloading the failed page.
                MainMusicMVActivity.this.pageLoader.refresh(true);
            }
        });
        this.adapter = new MusicMVAdapter();
        // The cast requires the pull-to-refresh layout's child to be a RecyclerView.
        RecyclerView recyclerView = (RecyclerView) this.pageLoader.getRefreshChild();
        ((ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams()).leftMargin = ScreenUtils.dp2px(getActivityContext(), 2.5f);
        ((ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams()).rightMargin = ScreenUtils.dp2px(getActivityContext(), 2.5f);
        // Each cell gets 2.5dp on its left and right and 5dp below. Together with the 2.5dp side
        // margins set above, this gives 20dp of horizontal spacing across three columns, the 4 ×
        // 5dp the adapter subtracts when sizing covers.
        final int padding = ScreenUtils.dp2px(getActivityContext(), 2.5f);
        FanxingGridLayoutManager mFanxingGridLayoutManager = new FanxingGridLayoutManager(getActivityContext(), 3);
        recyclerView.setLayoutManager(mFanxingGridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(padding, 0, padding, padding * 2);
            }
        });
        this.adapter.setOnItemClickListener(new MusicMVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, AreaInfo data, int position) {
                SVMusicMVInfoEntity entity = (SVMusicMVInfoEntity) data;
                AudioEntity audioEntity = new AudioEntity();
                audioEntity.audio_id = entity.audio_id;
                audioEntity.cover = entity.cover;
                audioEntity.hash = entity.hash;
                audioEntity.song_name = entity.song_name;
                // Only audio_id, cover, hash and song_name are copied; the video count is not
                // carried over.
                PageRouter.openAudioCollection(MainMusicMVActivity.this.getActivityContext(), audioEntity, 10);
                // The event is tagged with the entry's hash.
                StatisticsReporter.reportEvent("dk_class_musicHot_audio_collection_enter", entity.hash);
            }
        });
        recyclerView.setAdapter(this.adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = lm.getItemCount();
                int lastVisibleItem = lm.findLastVisibleItemPosition();
                // Preload the next page once the last visible item is within six rows of the end.
                if (NetworkUtils.isNetworkConnected(MainMusicMVActivity.this.getActivityContext()) && MainMusicMVActivity.this.pageLoader != null && (lm.getSpanCount() * 6) + lastVisibleItem >= totalItemCount && MainMusicMVActivity.this.pageLoader.hasNextPage()) {
                    MainMusicMVActivity.this.pageLoader.loadNextPage(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Adds nothing to the superclass; all paging is driven from onScrollStateChanged.
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
}
