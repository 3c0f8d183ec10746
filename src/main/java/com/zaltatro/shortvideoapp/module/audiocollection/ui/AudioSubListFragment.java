/*
 * Base class for the grid tabs of the audio collection page; it handles lazy first loading,
 * scroll-driven paging, analytics, and starting and stopping animated covers. Subclasses supply
 * the layout, views, adapter, loader and loadData; the shared scroll listener calls getLoader() to
 * load the next page. The facade, AudioCollectionCacheService and exposure tracker are set up in
 * onCreate, so the host context has to be a FacadeHost. Cover animations run only while the tab is
 * visible, resumed and not scrolling, and FragmentHandler message 1 turns them back on.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.core.common.paging.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AbsFragment;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;
import com.zaltatro.shortvideoapp.common.util.BrowseStatisticHelper;
import com.zaltatro.shortvideoapp.module.audiocollection.adapter.OpusGridAdapter;
import com.zaltatro.shortvideoapp.module.audiocollection.model.AudioCollectionCacheService;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AudioSubListFragment extends AbsFragment {
    protected boolean viewCreated;
    protected boolean isUserVisible;
    protected FanxingGridLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected boolean dataLoaded;
    protected OpusGridAdapter adapter;
    private View rootView;
    protected FragmentHandler handler;
    protected Facade facade;
    protected AudioCollectionCacheService listModel;
    protected int fromType;
    protected int collectionType;
    /**
     * Deepest last-visible position reported so far; it only grows, so each depth statistic is
     * sent once per new maximum.
     */
    protected int maxDepth = 0;
    protected BrowseStatisticHelper<OpusInfo> exposureTracker;
    /**
     * Stops the "no more data" toast from repeating while the list stays at the bottom.
     */
    private boolean noMoreToasted = false;
    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int lastStatus;
        // True once a downward scroll has been seen since the list last came to rest.
        private boolean hasScrolled;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            // Runs on every scroll state change, and TwoThirdsRefreshStrategy decides from the
            // last visible position, item count and hasNextPage whether to fetch the next page
            // early.
            if (getLoader() != null
                && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(lastVisibleItem, totalItemCount, getLoader().hasNextPage()))
                getLoader().loadNextPage(true);

            // 滚动停止
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 没有更多数据提示
                if (!AudioSubListFragment.this.recyclerView.canScrollVertically(1)) {
                    // Shows the toast once when the list can't scroll further down and the loader
                    // has no next page.
                    if (getLoader() != null && !getLoader().hasNextPage() && !noMoreToasted) {
                        noMoreToasted = true;
                        ToastUtils2.makeResToastWithDuration(getContext(),
                            R.string.sv_common_has_no_data, Toast.LENGTH_SHORT);
                    }
                } else {
                    // Leaving the bottom re-arms the toast for the next time the end is reached.
                    noMoreToasted = false;
                }
                // For example, with maxDepth 12 and the list resting at position 20, maxDepth
                // becomes 20 and one depth event is sent; resting later at 15 sends nothing.
                if (lastVisibleItem > maxDepth) {
                    String statisticFrom = "0";
                    if (fromType == 2) {
                        statisticFrom = "1";
                    } else if (fromType == 3) {
                        statisticFrom = "2";
                    } else if (fromType == 1) {
                        statisticFrom = "3";
                    }
                    maxDepth = lastVisibleItem;
                    int tabType = listModel.getListType();
                    // collectionType 1 uses the music-collection event names, and any other value
                    // uses the personal ones; list types other than 1 or 2 send nothing.
                    if (collectionType == 1) {
                        if (tabType == 1) {
                            StatisticsReporter.onEvent( "dk_music_collection_rec_depth","" + maxDepth,statisticFrom);
                        } else if (tabType == 2) {
                            StatisticsReporter.onEvent( "dk_music_collection_last_rec_depth","" + maxDepth,statisticFrom);
                        }
                    } else {
                        if (tabType == 1) {
                            StatisticsReporter.onEvent( "dk_personal_music_collection_rec_depth","" + maxDepth,statisticFrom);
                        } else if (tabType == 2) {
                            StatisticsReporter.onEvent( "dk_personal_music_collection_last_rec_depth","" + maxDepth,statisticFrom);
                        }
                    }
                }
                // Reports the items now on screen to the exposure tracker once scrolling stops.
                exposureTracker.reportVisible(adapter.getData());
            }

            // Covers animate only when the list is at rest and pause while it moves.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                toggleAnimations(true);
            } else {
                toggleAnimations(false);
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                hasScrolled = false;
            }
            // Event 1504 is sent on each state change, with the state and whether a downward
            // scroll happened.
            lastStatus = newState;

            Bundle bundle = new Bundle();
            bundle.putInt("extra_key_int", lastStatus);
            bundle.putBoolean("extra_key_boolean", hasScrolled);
            facade.dispatchEvent(1504, bundle);
        }


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Sends one extra 1504 event on the first downward movement of a scroll, so listeners
            // learn of it before the list stops.
            if (dy > 0 && !hasScrolled) {
                hasScrolled = true;
                Bundle bundle = new Bundle();
                bundle.putInt("extra_key_int", lastStatus);
                bundle.putBoolean("extra_key_boolean", hasScrolled);
                facade.dispatchEvent(1504, bundle);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new FragmentHandler(this);
        // The cast fails if the host isn't a FacadeHost; a null facade leaves listModel and the
        // tracker unset.
        FacadeHost host = (FacadeHost) getContext();
        facade = host.getFacade();
        if (facade != null) {
            listModel = facade.getService(AudioCollectionCacheService.class);
            fromType = listModel.getFromType();
            collectionType = listModel.getCollectionType();
            // List type 1 is reported as "0" and any other type as "1".
            String type = listModel.getListType() == 1 ? "0" : "1";
            String audioId = "";
            // A positive audio_id is preferred, then a non-empty user_audio_id; with neither, the
            // id stays empty.
            if (listModel.getAudio().audio_id > 0) {
                audioId = "" + listModel.getAudio().audio_id;
            } else if (!TextUtils.isEmpty(listModel.getAudio().user_audio_id)) {
                audioId = listModel.getAudio().user_audio_id;
            }
            // Effectively final copies so the anonymous fetcher below can capture them.
            String finalAudioId = audioId;
            String statType = type;
            exposureTracker = new BrowseStatisticHelper<>("dk_music_exposure", new BrowseStatisticHelper.BrowesInfoFetcher<OpusInfo>() {
                @Override
                public int[] getVisibleRange() {
                    // Null until a subclass has set layoutManager in initViews.
                    int[] range = null;
                    if (layoutManager != null) {
                        range = new int[]{layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition()};
                    }
                    return range;
                }

                @Override
                public BrowesDepthEntity buildEntity(OpusInfo data, int position) {
                    BrowesDepthEntity entity = null;
                    if (data != null) {
                        BrowesDepthEntity item = new BrowesDepthEntity();
                        item.videoId = data.id;
                        item.type = statType;
                        item.audioId = finalAudioId;
                        item.position = "" + position;
                        entity = item;
                    }
                    return entity;
                }

                @Override
                public List<BrowesDepthEntity> buildEntities(OpusInfo data, int position, int firstPosition, int lastPosition) {
                    // Returns null; only the single-item buildEntity path gives entities.
                    return null;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Animations resume only if this tab is the one being shown.
        toggleAnimations(getUserVisibleHint());
    }

    /**
     * Lets the host switch animation on or off, still requiring the tab to be visible.
     */
    public void setActive(boolean active) {
        toggleAnimations(active && getUserVisibleHint());
    }

    @Override
    public void onPause() {
        super.onPause();
        toggleAnimations(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation, so initViews and the first-load check run
        // only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            viewCreated = true;
            initViews(rootView, savedInstanceState);
            tryLoadInitial();
        }
        return rootView;
    }

    /**
     * The first load waits for both the view and visibility; it is called from onCreateView and
     * setUserVisibleHint, so whichever comes last triggers it, and dataLoaded keeps it to once.
     */
    private void tryLoadInitial() {
        if (isUserVisible && viewCreated && !dataLoaded) {
            dataLoaded = true;
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the view exists, so it is stored for
        // tryLoadInitial.
        isUserVisible = isVisibleToUser;
        toggleAnimations(isVisibleToUser);
        tryLoadInitial();
    }

    /**
     * Does nothing before initViews has set the list; otherwise it sets the adapter's auto-play
     * and starts or stops each visible cover's animatable.
     */
    public void toggleAnimations(boolean start) {
        if (recyclerView == null)
            return;
        adapter.setAutoPlay(start);

        FanxingGridLayoutManager layoutManager = (FanxingGridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null)
            return;

        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        if (lastVisibleItem >= 0) {
            // A negative first position is clamped to 0, so rows from 0 to the last visible one
            // are walked.
            int startPosition = firstVisibleItem < 0 ? 0 : firstVisibleItem;
            if (startPosition <= lastVisibleItem) {
                for (int i = startPosition; i <= lastVisibleItem; i++) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder == null)
                        continue;
                    if (viewHolder instanceof OpusGridAdapter.OpusViewHolder) {
                        OpusGridAdapter.OpusViewHolder holder = (OpusGridAdapter.OpusViewHolder) viewHolder;
                        // Rows that aren't bound, aren't opus cells, or have no controller or
                        // animatable are skipped.
                        if (holder.cover.getController() == null)
                            continue;
                        Animatable animatable = holder.cover.getController().getAnimatable();

                        if (animatable == null)
                            continue;

                        if (start) {
                            // A running animation is not restarted, while stop is called
                            // unconditionally.
                            if (!animatable.isRunning())
                                animatable.start();
                        } else {
                            animatable.stop();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (exposureTracker != null) {
            exposureTracker.release();
        }
        // Drops pending message 1, so no animation toggle runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the fragment weakly so delayed messages don't keep it alive; messages arriving after
     * it is collected are ignored.
     */
    public static class FragmentHandler extends Handler {
        private final WeakReference<AudioSubListFragment> fragmentRef;

        public FragmentHandler(AudioSubListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioSubListFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            if (msg.what == 1) {
                // 播放动画
                fragment.toggleAnimations(true);
            }
        }

    }

    /**
     * May return null before initViews; the scroll listener checks for that.
     */
    public abstract AbsPageDelegate getLoader();

    protected abstract void initViews(View view, Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected abstract void loadData();
}
