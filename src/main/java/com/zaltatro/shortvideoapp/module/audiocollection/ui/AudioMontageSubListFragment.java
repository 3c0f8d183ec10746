/*
 * Base class for the lazily loaded grid lists of an audio collection. In onCreate it takes the
 * facade from the hosting context and the AudioCollectionCacheService from that facade, and builds
 * an exposure reporter for the visible OpusInfo items. The first load waits in tryStartLoad until
 * the view exists and the user-visible hint is true, and then calls the subclass's
 * reloadFirstPage. A shared scroll listener asks the subclass's paging delegate for the next page,
 * reports browse depth and exposure when scrolling stops, toggles cover animations and forwards
 * scroll state to the facade as event 1504. The cover animations of visible items start and stop
 * through setAnimationsActive, which is driven by resume, pause, visibility changes and a delayed
 * message to a handler that holds the fragment only weakly.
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
import com.zaltatro.shortvideoapp.module.audiocollection.adapter.MusicMontageAdapter;
import com.zaltatro.shortvideoapp.module.audiocollection.adapter.OpusGridAdapter;
import com.zaltatro.shortvideoapp.module.audiocollection.model.AudioCollectionCacheService;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AudioMontageSubListFragment extends AbsFragment {
    protected Facade facade;
    protected RecyclerView recyclerView;
    /**
     * Mirrors the last value given to setUserVisibleHint; one of the three conditions in
     * tryStartLoad.
     */
    protected boolean isVisibleToUser;
    /**
     * Set before the first load starts, so tryStartLoad triggers reloadFirstPage only once.
     */
    protected boolean isDataLoaded;
    protected boolean isViewCreated;
    protected FanxingGridLayoutManager layoutManager;
    protected MusicMontageAdapter adapter;
    protected AudioCollectionCacheService audioModel;
    protected WeakFragmentHandler handler;
    protected int sourceType;
    protected int pageType;
    protected BrowseStatisticHelper exposureReporter;
    /**
     * Highest last-visible position already reported as browse depth; subclasses reset it to 0
     * when they reload page one.
     */
    protected int maxVisibleItem = 0;
    /**
     * Cached so that onCreateView inflates and initialises the view only once and returns the same
     * view afterwards.
     */
    private View rootView;
    /**
     * Stops the no-data toast from repeating while the list stays at the bottom; reset once the
     * list can scroll down again.
     */
    private boolean noDataToastShown = false;
    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Set on the first downward scroll and cleared when scrolling stops, so onScrolled sends
        // event 1504 only once per scroll.
        private boolean isBottomReported = false;
        // The last scroll state, sent with the event 1504 that onScrolled dispatches.
        private int lastStatus;


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // TwoThirdsRefreshStrategy decides from the last visible position, the item count and
            // hasNextPage whether to request the next page; this check runs on every scroll state
            // change, not only on idle.
            if (getPageController() != null && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(
                    lastVisibleItem, totalItemCount, getPageController().hasNextPage())) {
                getPageController().loadNextPage(true);
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // canScrollVertically(1) is false when the list cannot move further down, which
                // means it is at the bottom.
                if (!AudioMontageSubListFragment.this.recyclerView.canScrollVertically(1)) {
                    if (getPageController() != null && !getPageController().hasNextPage() && !noDataToastShown) {
                        noDataToastShown = true;
                        ToastUtils2.makeResToastWithDuration(getContext(), R.string.sv_common_has_no_data, Toast.LENGTH_SHORT);
                    }
                } else {
                    noDataToastShown = false;
                }

                // Depth is reported only when a new maximum is reached; for example, with a
                // maximum of 8, stopping at position 14 reports 14, and scrolling back to 5
                // afterwards reports nothing.
                if (lastVisibleItem > maxVisibleItem) {
                    // 统计上报来源
                    String fromString = "0";
                    // Maps source types 2, 3 and 1 to "1", "2" and "3"; any other source type is
                    // sent as "0".
                    if (sourceType == 2) {
                        fromString = "1";
                    } else if (sourceType == 3) {
                        fromString = "2";
                    } else if (sourceType == 1) {
                        fromString = "3";
                    }

                    maxVisibleItem = lastVisibleItem;
                    int audiolistType = audioModel.getListType();
                    // Page type 1 uses the collection events and any other page type uses the
                    // personal events; list types other than 1 and 2 report nothing.
                    if (pageType == 1) {
                        if (audiolistType == 1) {
                            StatisticsReporter.report("dk_music_collection_rec_depth", maxVisibleItem + "", fromString);
                        } else if (audiolistType == 2) {
                            StatisticsReporter.report("dk_music_collection_last_rec_depth", maxVisibleItem + "", fromString);

                        }
                    } else {
                        if (audiolistType == 1) {
                            StatisticsReporter.report("dk_personal_music_collection_rec_depth", maxVisibleItem + "", fromString);
                        } else if (audiolistType == 2) {
                            StatisticsReporter.report("dk_personal_music_collection_last_rec_depth", maxVisibleItem + "", fromString);
                        }
                    }
                }

                // Exposure is checked against the adapter's data each time scrolling stops.
                exposureReporter.reportVisible(adapter.getData());
            }

            // Cover animations run only while the list is idle and pause during a drag or fling.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                setAnimationsActive(true);
            } else {
                setAnimationsActive(false);
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isBottomReported = false;
            }
            lastStatus = newState;
            Bundle bundle = new Bundle();
            bundle.putInt("extra_key_int", newState);
            bundle.putBoolean("extra_key_boolean", isBottomReported);
            // Forwards the new scroll state and the downward-scroll flag to facade listeners.
            facade.dispatchEvent(1504, bundle);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A positive dy is a downward scroll.
            if (dy > 0) {
                if (!isBottomReported) {
                    isBottomReported = true;
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_int", lastStatus);
                    bundle.putBoolean("extra_key_boolean", isBottomReported);
                    facade.dispatchEvent(1504, bundle);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakFragmentHandler(this);
        // The hosting context must implement FacadeHost, or this cast throws a ClassCastException.
        FacadeHost host = (FacadeHost) getContext();
        facade = host.getFacade();

        if (facade != null) {
            audioModel = facade.getService(AudioCollectionCacheService.class);
            sourceType = audioModel.getSourceType();
            pageType = audioModel.getPageType();

            // Exposure entries carry type "0" for list type 1 and "1" for any other list type.
            final String type = (audioModel.getListType() == 1 ? "0" : "1");
            final String audioId;
            // The audio id is a positive audio_id, otherwise a non-empty user_audio_id, otherwise
            // an empty string.
            if (audioModel.getAudio().audio_id > 0) {
                audioId = audioModel.getAudio().audio_id + "";
            } else if (!TextUtils.isEmpty(audioModel.getAudio().user_audio_id)) {
                audioId = audioModel.getAudio().user_audio_id;
            } else {
                audioId = "";
            }

            exposureReporter = new BrowseStatisticHelper("dk_music_exposure",
                    new BrowseStatisticHelper.BrowesInfoFetcher<OpusInfo>() {
                        @Override
                        public int[] getVisibleRange() {
                            // Returns null while the layout manager has not been created yet.
                            int[] range = null;
                            if (layoutManager != null) {
                                range = new int[]{layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition()};
                            }
                            return range;
                        }

                        @Override
                        public BrowesDepthEntity buildEntity(OpusInfo s, int position) {
                            BrowesDepthEntity entity = null;
                            if (s != null) {
                                entity = new BrowesDepthEntity();
                                entity.videoId = s.id;
                                entity.type = type;
                                entity.audioId = audioId;
                                entity.position = position + "";
                            }
                            return entity;
                        }

                        @Override
                        public List<BrowesDepthEntity> buildEntities(OpusInfo s, int position, int first, int last) {
                            // Only single-item entities are built here; this variant always
                            // returns null.
                            return null;
                        }
                    });
        }

    }

    public abstract AbsPageDelegate getPageController();

    @Override
    public void onResume() {
        super.onResume();
        setAnimationsActive(true);
    }

    /**
     * Animations stay off unless the fragment is also the visible page.
     */
    public void updateActive(boolean isActive) {
        setAnimationsActive(isActive && getUserVisibleHint());
    }

    @Override
    public void onPause() {
        super.onPause();
        setAnimationsActive(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            isViewCreated = true;
            initViews(rootView, savedInstanceState);

            // Covers the case where the visible hint arrived before the view was created.
            tryStartLoad();
        }
        return rootView;
    }

    protected abstract void initViews(View root, Bundle savedInstanceState);

    /**
     * Loads page one only once the fragment is visible, has its view and has not loaded yet; it is
     * called from both onCreateView and setUserVisibleHint, so whichever comes second triggers the
     * load.
     */
    private void tryStartLoad() {
        if (isVisibleToUser && isViewCreated && !isDataLoaded) {
            isDataLoaded = true;
            reloadFirstPage();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void reloadFirstPage();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        setAnimationsActive(isVisibleToUser);
        tryStartLoad();
    }

    /**
     * Does nothing before initViews has set recyclerView; otherwise it switches the adapter's
     * auto-play and then starts or stops each visible cover's animation.
     */
    public void setAnimationsActive(boolean play) {
        if (recyclerView != null) {
            adapter.setAutoPlay(play);
            FanxingGridLayoutManager manager = (FanxingGridLayoutManager) recyclerView.getLayoutManager();
            if (manager != null) {
                int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = manager.findLastVisibleItemPosition();

                // A first position of -1 is clamped to 0; a last position below 0 means nothing is
                // visible, so the method returns.
                int startIndex = firstVisibleItemPosition >= 0 ? firstVisibleItemPosition : 0;
                int endIndex = lastVisibleItemPosition;
                if (endIndex < 0 || startIndex > endIndex) {
                    return;
                }
                // 启停可见条目的封面动画
                for (int i = startIndex; i <= endIndex; i++) {
                    RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);
                    // Only OpusGridAdapter.OpusViewHolder rows have covers to animate; other
                    // holders are skipped.
                    if (vh instanceof OpusGridAdapter.OpusViewHolder) {
                        OpusGridAdapter.OpusViewHolder holder = (OpusGridAdapter.OpusViewHolder) vh;
                        if (holder.cover.getController() != null) {
                            Animatable animation = holder.cover.getController().getAnimatable();
                            if (animation != null) {
                                if (play) {
                                    // Already running animations are left alone rather than
                                    // restarted.
                                    if (!animation.isRunning()) {
                                        animation.start();
                                    }
                                } else {
                                    animation.stop();
                                }
                            }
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
        if (exposureReporter != null) {
            exposureReporter.release();
        }
        // Drops pending messages such as the delayed animation restart, so none arrive after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the fragment through a WeakReference, so a pending delayed message does not keep the
     * fragment in memory.
     */
    public static class WeakFragmentHandler extends Handler {

        private final WeakReference<AudioMontageSubListFragment> fragmentRef;

        public WeakFragmentHandler(AudioMontageSubListFragment fragment) {
            super();
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioMontageSubListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Message 1 is sent by the list fragment 500 ms after new items are applied.
            if (msg.what == 1) {
                fragment.setAnimationsActive(true);
            }
        }
    }
}
