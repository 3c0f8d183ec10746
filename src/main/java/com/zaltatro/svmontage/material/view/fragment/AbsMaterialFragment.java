/*
 * Shows a three-column grid of video materials and lets the user preview them, select or replace
 * them in a shared MaterialDataSource, and start clipping and upload of local clips. The type
 * argument, stored by createInstance and read in onCreate, picks one of five request paths in
 * MaterialPager.requestPage. Network callbacks either replace or append the adapter's items. The
 * collection, player view and presenter are injected through setters and must be set before the
 * view is built, because setupAdapter and the click handlers use them directly. Type 3 also keeps
 * a cover image URI, taken from a CoverLoader query, for its local entry. Event-bus handlers react
 * to clip confirmation, picked items and usability checks.
 */
package com.zaltatro.svmontage.material.view.fragment;

import com.zaltatro.common.permission.PermissionRequest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.core.common.paging.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.utils.ViewUtils;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.cover.CoverContract;
import com.zaltatro.shortvideoapp.module.cover.CoverLoader;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordManager;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.CheckView;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.MaterialDataSource;
import com.zaltatro.svmontage.material.contract.PlayerViewBinder;
import com.zaltatro.svmontage.material.contract.ToolbarContract;
import com.zaltatro.svmontage.material.protocol.CatalogDetailRequest;
import com.zaltatro.svmontage.material.protocol.CatalogRequest;
import com.zaltatro.svmontage.material.protocol.MyLikeRequest;
import com.zaltatro.svmontage.material.protocol.MyOpusRequest;
import com.zaltatro.svmontage.material.protocol.SearchRequest;
import com.zaltatro.svmontage.material.model.holder.MaterialCheckHolder;
import com.zaltatro.svmontage.material.model.bean.IVideoMaterial;
import com.zaltatro.svmontage.material.model.bean.RecommemMaterialEntity;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;
import com.zaltatro.svmontage.material.selection.CheckStateListener;
import com.zaltatro.svmontage.material.selection.FilterResult;
import com.zaltatro.svmontage.material.selection.SelectionCollection;
import com.zaltatro.svmontage.material.selection.SelectionSpec;
import com.zaltatro.svmontage.material.state.MaterialPlayParam;
import com.zaltatro.svmontage.material.state.MaterialItemHolder;
import com.zaltatro.svmontage.material.view.adapter.MaterialAdapter;
import com.zaltatro.svmontage.material.view.deleget.MaterialPlayerView;
import com.zaltatro.svmontage.upload.SMUploadManager;
import com.zaltatro.svmontage.upload.SMUploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as a CoverContract.Observer, where onChange re-runs loadCovers, and as a
 * CheckStateListener, where onSelectionChanged redraws the grid.
 */
public class AbsMaterialFragment extends DelegateFragment implements CoverContract.Observer, CheckStateListener {
    /**
     * Read from the arguments in onCreate. Values 1 to 5 choose the request issued by requestPage,
     * 3 also turns on the cover, upload and clipping behaviour, and any other value loads nothing.
     */
    protected int materialType;
    /**
     * Used only by the type-5 catalog request; it is 0 when the one-argument factory was used.
     */
    private int catalogId;
    public MaterialPager pager;
    /**
     * Set by onRequestStart when a first-page request goes out and cleared by every success and
     * failure path; renderPage reads it to choose between replacing and appending.
     */
    private boolean requestPending = false;

    /**
     * Not reassigned anywhere in this class, so pull-to-refresh stays enabled.
     */
    private boolean pullToRefresh = true;
    private boolean isLoading = false;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private MaterialAdapter adapter;

    /**
     * Stays empty until loadCovers finds an existing file. While it is empty, each loadCovers call
     * queries again. Once set, later calls skip the query, and new type-3 local entries reuse the
     * value.
     */
    private String coverUri = "";
    private CoverLoader coverLoader;
    protected View fragmentView;

    /**
     * Kept so that a pool handed in before the RecyclerView exists can still be applied in
     * initViews.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * Must be injected before onViewCreated, because setupAdapter hands it to the adapter.
     * requestPage also issues no request while it is null.
     */
    protected MaterialDataSource selectedCollection;

    /**
     * Defaults to 10000 until setSelectedCollection replaces it with the collection's minimum
     * segment duration; it is sent by the recommended and catalog requests.
     */
    private int pageLimit = 10000;

    /**
     * The single preview view shared by all cells. A cell click may swap it for a new instance,
     * and onPause and onPageDeselected reset whichever instance is current.
     */
    private MaterialPlayerView playerView;
    private int itemSpacing;
    protected ToolbarContract.ToolbarController presenter;
    protected String searchKeyword;

    /**
     * Created lazily by loadCovers and unsubscribed in onDestroy. The posted UI update checks
     * isUnsubscribed so that a late cursor result no longer touches the adapter.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;

    public static AbsMaterialFragment createInstance(int type) {
        // Delegates with catalog id 0, which only matters for type 5.
        return createInstance(type, 0);
    }

    public static AbsMaterialFragment createInstance(int type, int catalogId) {
        // The type and catalog id travel in the arguments Bundle so they survive recreation;
        // onCreate reads them back under the same keys.
        Bundle arg = titleArgs(null);
        arg.putInt("KEY_MATERIAL_TYPE", type);
        arg.putInt("KEY_CATALOG_ID", catalogId);
        AbsMaterialFragment fragment = new AbsMaterialFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Bundle.getInt returns 0 for a missing key, which matches no request type.
        materialType = b.getInt("KEY_MATERIAL_TYPE");
        catalogId = b.getInt("KEY_CATALOG_ID");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fregment_video_material, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(fragmentView);
    }

    @Override
    protected void lazyInit() {
        super.lazyInit();
        // Only the type-3 list shows a local entry, so only it loads a cover and asks
        // BeatRecordManager whether the device is supported.
        if (3 == materialType) {
            loadCovers();
            // The local entry follows the server's device check: its answer reloads a shown list.
            BeatRecordManager.getInstance().checkSupport(new BeatRecordManager.BeatRecordCallback() {
                @Override
                public void onPending() {
                }

                @Override
                public void onResult(boolean enable) {
                    // Before the first page has rendered, the refresh below already covers the
                    // request. After it, a support answer reloads the list so the first page is
                    // rebuilt.
                    if (loaded) {
                        refresh(true);
                    }
                }

                @Override
                public void onError() {
                }
            });
        }
        // Every type requests its first page when the page is first lazily initialised.
        refresh(true);
    }

    protected void refresh(boolean firedInitData) {
        // The flag is passed through unchanged; AbsPageDelegate decides what it does.
        pager.refresh(firedInitData);
    }

    protected void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    private void initViews(View rootView) {
        // The page size of 20 comes back through getPageSize when a paged response says more pages
        // exist. Both view ids point at the same pull-to-refresh layout, so that layout serves as
        // both the refresh view and the normal view.
        pager = new MaterialPager(getActivity(), 20);
        pager.setPullRefreshViewId(R.id.fx_common_pulltorefresh_layout);
        pager.setNormalViewId(R.id.fx_common_pulltorefresh_layout);
        pager.setRootView(rootView);
        pager.setRefreshEnabled(pullToRefresh);

        // Three columns in a vertical grid; the name string is handed to the custom manager.
        layoutManager = new FanxingGridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
        ((FanxingGridLayoutManager) layoutManager).setName("SVSearchResultFragment##RecyclerView");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // The padding is 2.5dp left and right, 5dp top and none at the bottom. On a density-2
        // screen that is 5px, 10px, 5px and 0px, which pairs with the 5dp item spacing passed to
        // the adapter.
        recyclerView.setPadding(ScreenUtils.dp2px(AppGlobal.getApplication(), 2.5f), ScreenUtils.dp2px(AppGlobal.getApplication(), 5.0f), ScreenUtils.dp2px(AppGlobal.getApplication(), 2.5f), 0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);

        setupAdapter();

        recyclerView.setAdapter(adapter);
        // Keeps 12 off-screen holders, which is four rows of three columns, before they go to the
        // recycled pool.
        recyclerView.setItemViewCacheSize(12);

        // Applies a pool that setRecycledViewPool stored before the view existed.
        if (recycledViewPool != null) {
            setRecycledViewPool(recycledViewPool);
        }

        // The loading view starts hidden, and the pager shows it again as requests run.
        hideLoadingState();
    }

    /**
     * A null pool is ignored, so an earlier pool stays in place. A non-null pool is stored, and
     * applied at once only if the RecyclerView is already built.
     */
    public void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool) {
        if (recycledViewPool != null) {
            this.recycledViewPool = recycledViewPool;
            if (recyclerView != null) {
                recyclerView.setRecycledViewPool(recycledViewPool);
            }
        }
    }

    /**
     * Returns null when the fragment is not added, its page is inactive, or no material holder is
     * found. The search walks forward from the layout manager's index, over as many positions as
     * there are children.
     */
    public Rect getFirstVisibleSelectRect() {
        Rect rect = null;
        if (isAdded() && isPageActive()) {
            // Worked example: if the first completely visible position is 3 and there are 9
            // children, count is 12, so positions 3 to 12 inclusive are tried until a material
            // holder turns up.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            RecyclerView.ViewHolder child = recyclerView.findViewHolderForAdapterPosition(index);
            int count = index + recyclerView.getChildCount();
            while (!(child instanceof MaterialAdapter.MaterialViewHolder) && index < count) {
                index++;
                child = recyclerView.findViewHolderForAdapterPosition(index);
            }
            if (child instanceof MaterialAdapter.MaterialViewHolder) {
                MaterialAdapter.MaterialViewHolder vh = (MaterialAdapter.MaterialViewHolder) child;
                // The rectangle covers the holder's check view in screen coordinates, using its
                // measured size as the width and height.
                rect = new Rect();
                int[] l = new int[2];
                vh.checkView.getLocationOnScreen(l);
                rect.left = l[0];
                rect.top = l[1];
                rect.right = rect.left + vh.checkView.getMeasuredWidth();
                rect.bottom = rect.top + vh.checkView.getMeasuredHeight();
            }
            Logger.log("getFirstVisibleSelectRect rect = " + rect + " getChildCount = " + recyclerView.getChildCount());
        }
        return rect;
    }

    /**
     * Builds the adapter from the injected collection and a 5dp spacing, then installs one
     * listener that handles cover, check and more clicks.
     */
    private void setupAdapter() {
        int type = materialType;
        itemSpacing = ScreenUtils.dp2px(AppGlobal.getApplication(), 5.0f);
        adapter = new MaterialAdapter(getContext(), selectedCollection, itemSpacing);
        adapter.setItemClickListener(new MaterialAdapter.MaterialClickListener() {
            @Override
            public void onCoverClick(ImageView cover, VideoMaterialItem item, RecyclerView.ViewHolder holder) {
                // Material cells either replace or preview. The local entry cell instead opens the
                // audio router with the current segment.
                if (holder instanceof MaterialAdapter.MaterialViewHolder) {
                    // In select mode 2 a cover click replaces the selection straight away and
                    // shows the presenter, with no preview. In any other mode the click toggles
                    // the preview.
                    if (SelectionSpec.getInstance().selectMode == 2) {
                        if (canReplaceMaterial(getContext(), item)) {
                            selectedCollection.addItem(item);
                            // This flag is computed after addItem, so it reflects the collection
                            // once the item has been added.
                            boolean isPGCUsed = selectedCollection.containsId(item.videoId);
                            StatisticsReporter.report("dk_lv_preview_item_video_replace", "" + materialType, StatsReporter.buildPgcUsedParamsByFlag(isPGCUsed),
                                    StatisticsParamBuilder.create().put("userType", StatisticsParams.getUserType()).build());

                            presenter.show();
                        }
                    } else {
                        // wifiWarningShown makes the metered-network toast appear at most once per
                        // fragment instance.
                        if (!NetworkUtil.isWifi(AppGlobal.getApplication()) && !wifiWarningShown) {
                            wifiWarningShown = true;
                            ToastUtils2.makeTextToastWithGravity(AppGlobal.getApplication(), "正在使用非wifi网络，播放将耗流量费用", Gravity.CENTER);
                        }

                        MaterialAdapter.MaterialViewHolder svMaterialVH = (MaterialAdapter.MaterialViewHolder) holder;
                        // Clicking the cell that is already playing stops it and reports action 2.
                        // Clicking another cell reports action 1 and rebinds the player to that
                        // cell.
                        if (playerView.isCurrentVideo(item.getId())) {
                            playerView.reset();
                            boolean isPGCUsed = selectedCollection.containsId(item.videoId);
                            StatsReporter.reportCcMaterialPreview(materialType, 2, isPGCUsed);
                        } else {
                            boolean isPGCUsed = selectedCollection.containsId(item.videoId);
                            StatsReporter.reportCcMaterialPreview(materialType, 1, isPGCUsed);
                            playerView.reset();
                            // A player view that still has a parent is replaced by a fresh
                            // instance, so bindPlayerView always gets a view that is not attached
                            // to another cell. The old instance stays where it is.
                            if (null != playerView.getParent()) {
                                playerView = new MaterialPlayerView(getContext());
                            }
                            ((PlayerViewBinder) holder).bindPlayerView(playerView);
                            playerView.setVideoId(item.getId());
                            // The container size is copied from the cover's current on-screen
                            // width and height.
                            playerView.setContainerSize(2, svMaterialVH.cover.getWidth(), svMaterialVH.cover.getHeight());
                            // The callbacks switch this cell's cover, loading and retry views.
                            // Rendering hides the cover, buffering shows the spinner, a reset
                            // restores the cover, and a stop shows retry.
                            playerView.setOnStateListener(new MaterialPlayerView.PlayerStateListener() {
                                @Override
                                public void onRenderUpdate() {
                                    if (!isInvalid()) {
                                        svMaterialVH.cover.setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void onBufferingStart() {
                                    if (!isInvalid()) {
                                        svMaterialVH.loadingView.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onPrepared() {
                                    if (!isInvalid()) {
                                        svMaterialVH.loadingView.setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void onReset() {
                                    if (!isInvalid()) {
                                        svMaterialVH.loadingView.setVisibility(View.INVISIBLE);
                                        svMaterialVH.retryView.setVisibility(View.INVISIBLE);
                                        svMaterialVH.cover.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onPlayStopped() {
                                    if (!isInvalid()) {
                                        svMaterialVH.loadingView.setVisibility(View.INVISIBLE);
                                        svMaterialVH.retryView.setVisibility(View.VISIBLE);
                                        svMaterialVH.cover.setVisibility(View.VISIBLE);
                                    }
                                }

                                // Checks the current playerView field, which may already be a
                                // different instance from the one this listener was set on. The
                                // check assumes the view's context is an Activity.
                                public boolean isInvalid() {
                                    return playerView == null
                                            || playerView.getContext() == null
                                            || ((Activity) playerView.getContext()).isFinishing();
                                }
                            });
                            // Local items play only their clipped range, with the start and end
                            // times cast to int. Remote items play from 0 to 100000.
                            if (item.isLocal) {
                                playerView.play(item.link, (int) item.startTime, (int) item.endTime);
                            } else {
                                playerView.play(item.link, 0, 100000);
                            }
                        }
                    }
                } else if (holder instanceof MaterialAdapter.LocalViewHolder) {
                    StatsReporter.reportCcMaterialLocalUploadClick();
                    // Clears isBeatPointTab on the collection's own audio object before passing it
                    // and the current segment to the audio router.
                    AudioSegementEntity audioSegementEntity = selectedCollection.getCurrentSegment();
                    AudioEntity entity = selectedCollection.getAudio();
                    entity.isBeatPointTab = false;
                    SvHelperProvider.getHelpers().audioRouter.openAudio(getActivity(), entity, audioSegementEntity);
                }
            }

            @Override
            public void onCheckClick(CheckView checkView, VideoMaterialItem item, RecyclerView.ViewHolder holder) {
                // An item that is already selected goes through a removal confirmation. The dialog
                // appears only when this item's videoId is in the collection; otherwise the
                // removal runs at once.
                if (selectedCollection.containsItem(item)) {
                    boolean isPGCUsed = selectedCollection.containsId(item.videoId);
                    showConfirmDialog(isPGCUsed, "推荐的素材更加匹配音乐风格，确定要取消吗？", new Runnable() {
                        @Override
                        public void run() {
                            selectedCollection.removeItem(item);
                            StatsReporter.reportCcMaterialSelectedCancel(materialType, 2, isPGCUsed);
                        }
                    });
                } else {
                    AudioSegementEntity segmentEntity = selectedCollection.getCurrentSegment();
                    // For an unselected item, the dialog depends on the current segment instead. A
                    // null segment counts as not used, so the replace runs without asking.
                    final boolean isPGCUsed = segmentEntity != null && segmentEntity.isPGCUsed();
                    showConfirmDialog(isPGCUsed, "推荐的素材更加匹配音乐风格，确定要替换吗？", new Runnable() {
                        @Override
                        public void run() {
                            // The replace is checked again inside the action, because
                            // canReplaceMaterial may show an error and refuse.
                            if (canReplaceMaterial(getContext(), item)) {
                                selectedCollection.addItem(item);
                                StatsReporter.reportCcMaterialSelected(materialType, 1, isPGCUsed);
                            }
                        }
                    });
                }
            }

            @Override
            public void onMoreClick(VideoMaterialItem item) {
                // Reports the catalog and the count of used items, then asks the presenter to show
                // that catalog by id and name.
                StatsReporter.reportCcMaterialMoreClick(item.catalogId, SelectionCollection.countPgcUsed(selectedCollection));
                presenter.showMessage(item.catalogId, item.catalogName);
            }
        });
    }

    /**
     * Handles clip confirmation in type-3 fragments only. It stores the edited entity on the
     * chosen segment, adds it to the collection, fills in upload metadata and enqueues the upload.
     * It then either shows the presenter in select mode 2 or reloads the list.
     */
    public void onEventMainThread(MaterialPlayParam event) {
        Logger2.info("ClippingConfirmEvent" + event);
        VideoMaterialEntity entity = event.entity;
        if (materialType == 3 && entity != null) {
            if (event.fromRecord) {
                StatisticsReporter.report("dk_lv_clip_video_upload_click2",
                        StatisticsParams.getUserType(), "", StatsReporter.buildPgcUsedParams(SelectionCollection.countPgcUsed(selectedCollection)));
            }
            entity.mSessionTitle = selectedCollection.getAudio().audio_name;
            VideoEditPlayParam videoEditPlayParam = new VideoEditPlayParam();
            videoEditPlayParam.update(entity);
            entity.addVideoEditPlayParam(videoEditPlayParam);
            AudioSegementEntity audioSegementEntity;
            // The segment named by selectIndex is used only when selectFrom is 5 and the index is
            // within range. For example, with 3 segments, index 2 picks segment 2, while index 3
            // or -1 falls back to the current segment.
            if (SelectionSpec.getInstance().selectFrom == 5 && SelectionSpec.getInstance().selectIndex >= 0
                    && SelectionSpec.getInstance().selectIndex < selectedCollection.getSegments().size()) {
                audioSegementEntity = selectedCollection.getSegment(SelectionSpec.getInstance().selectIndex);
            } else {
                audioSegementEntity = selectedCollection.getCurrentSegment();
            }
            audioSegementEntity.mMaterial = entity;
            selectedCollection.addItem(new VideoMaterialItem(entity));
            Logger.log("ClippingConfirmEvent : mPlayParam" + entity);
            entity.mLvSessionId = selectedCollection.getSession().getSessionId();
            entity.mSid = "" + audioSegementEntity.getSid();
            // The start time is written on a cloned audio object, not on the collection's own
            // audio.
            entity.mAudioEntity = (AudioEntity) selectedCollection.getAudio().clone();
            entity.mAudioEntity.start = audioSegementEntity.getStart();
            SMUploadService.enqueueVideo(AppGlobal.getApplication(), entity);
            if (SelectionSpec.getInstance().selectMode == 2) {
                presenter.show();
            } else {
                refresh(true);
            }
        }
    }

    /**
     * Holds the videoIds already reported as exposed, so each id is reported once. It is cleared
     * each time a recommended response arrives.
     */
    private List<String> reportedIds = new ArrayList<>();

    /**
     * On every scroll-state change it hides the soft keyboard and asks TwoThirdsRefreshStrategy,
     * using the last visible position and total count, whether to load the next page.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            ScreenUtils.hideSoftInput(getActivity());
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibileItem = layoutManager.findLastVisibleItemPosition();
            if (pager != null && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(lastVisibileItem,
                    totalItemCount,
                    pager.hasNextPage())) {
                pager.loadNextPage(true);
            }
            // Exposure is measured only once scrolling stops.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reportExposure();
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public void onEventMainThread(MaterialCheckHolder event) {
        // Delegates the usability result carried by the event to the adapter.
        adapter.filterUnusable(event.materialCheck);
    }

    /**
     * Registers one CoverLoader with this fragment as observer on first use. While coverUri is
     * empty, it queries on the io scheduler, reads the cursor on that thread and posts the adapter
     * change to the main thread. Query errors go to SimpleErrorAction.
     */
    private void loadCovers() {
        if (coverLoader == null) {
            coverLoader = new CoverLoader();
            coverLoader.register();
            coverLoader.setObserver(this);
        }
        if (TextUtils.isEmpty(coverUri)) {
            if (subscriptions == null) {
                subscriptions = new rx.subscriptions.CompositeSubscription();
            }

            // The subscription is created only while no cover has been found, which limits the
            // work of the onChange-driven calls.
            Subscription subscription = coverLoader.query(3)
                    .subscribeOn(Schedulers.io()).subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            handleCursor((Cursor) o);
                        }

                        public void handleCursor(Cursor cursor) {
                            if (Logger.enabled) {
                                Logger.log("cover cursor : " + cursor);
                            }

                            if (cursor != null) {
                                // only the first existing file is used as the cover
                                while (cursor.moveToNext()) {
                                    // Each row is read at column 1 as a file path, and rows whose
                                    // file no longer exists are skipped.
                                    String coverPath = cursor.getString(1);
                                    if (Logger.enabled) {
                                        Logger.log("cover path : " + coverPath);
                                    }

                                    if (!FileIoUtils.exists(coverPath)) {
                                        continue;
                                    }
                                    try {
                                        // coverUri is written on the io thread before the
                                        // main-thread post, so the posted runnable and later
                                        // renderPage calls read the new value.
                                        coverUri = Uri.fromFile(new File(coverPath)).toString();
                                        ThreadExecutor.MAIN.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Skips the update once the fragment is detached or
                                                // onDestroy has unsubscribed.
                                                if (!isDetached() && !subscriptions.isUnsubscribed()) {
                                                    ArrayList<VideoMaterialItem> datas = adapter.getItems();
                                                    for (VideoMaterialItem data : datas) {
                                                        // Only the first item of type 3 receives the cover,
                                                        // and the loop stops there.
                                                        if (data.getType() == 3) {
                                                            data.firstFrameImg = coverUri;
                                                            adapter.notifyItemChanged(0);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    } catch (Throwable t) {
                                        if (Logger.enabled) {
                                            Logger.log(": " + Log.getStackTraceString(t));
                                        }
                                    }
                                    // The loop ends after the first existing path, even if
                                    // building the URI threw.
                                    break;
                                }
                                try {
                                    // The cursor is closed after the loop on both paths, and any
                                    // error from close is only printed.
                                    cursor.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new SimpleErrorAction());
            // Added so that onDestroy can cancel a query that is still running.
            subscriptions.add(subscription);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            // Stops the preview when the fragment pauses.
            playerView.reset();
        }
    }

    /**
     * The collection must be non-null here. Its minimum segment duration becomes pageLimit, and
     * this fragment registers as its change listener.
     */
    public void setSelectedCollection(MaterialDataSource selectedCollection) {
        this.selectedCollection = selectedCollection;
        pageLimit = this.selectedCollection.getMinSegmentDuration();
        this.selectedCollection.setOnChangeListener(this);
    }

    public void setPlayerView(MaterialPlayerView playerView) {
        this.playerView = playerView;
    }

    /**
     * Returns true only when the collection reports no FilterResult for the item. showError is
     * called with every result, including null. When the message contains the fixed short-duration
     * phrase, the current segment's used flag is also reported.
     */
    private boolean canReplaceMaterial(Context context, VideoMaterialItem materialItem) {
        boolean valid = true;
        FilterResult cause = selectedCollection.getItemState(materialItem);
        if (cause != null && !TextUtils.isEmpty(cause.getMessage()) && cause.getMessage().contains("视频小于")) {
            AudioSegementEntity item = selectedCollection.getCurrentSegment();
            StatsReporter.reportCcMaterialShortDuration(item != null && item.isPGCUsed());
        }
        FilterResult.showError(context, cause);
        if (cause != null) {
            valid = false;
        }
        return valid;
    }

    /**
     * Sends an exposure report for the selected page. Type 1 always reports. Types 2 and 3 report
     * only after a page has loaded, because renderPage itself reports the first exposure while
     * loaded is still false.
     */
    @Override
    public void onPageSelected2() {
        int pgcUsedCount = SelectionCollection.countPgcUsed(selectedCollection);
        switch (materialType) {
            case 1:
                StatsReporter.reportCcMaterialRecommendExp(pgcUsedCount);
                break;
            case 2:
                if (loaded) {
                    StatsReporter.reportCcMaterialLikeExp(ListUtils.isEmpty(adapter.getItems()), pgcUsedCount);
                }
                break;
            case 3:
                if (loaded) {
                    StatsReporter.reportCcMaterialMineExp(ListUtils.isEmpty(adapter.getItems()), pgcUsedCount);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageDeselected() {
        // Stops any preview when the user leaves this page.
        if (playerView != null) {
            playerView.reset();
        }
    }

    /**
     * For each visible position, it reports an item once if its view is mostly visible vertically
     * and it has a non-empty videoId not yet in reportedIds. Any exception is printed and ends the
     * pass.
     */
    private void reportExposure() {
        try {
            if (!isDetached()) {
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                for (int i = firstPosition; i <= lastPosition; i++) {
                    View view = layoutManager.findViewByPosition(i);
                    VideoMaterialItem item = adapter.getItem(i);
                    if (view != null && ViewUtils.isMostlyVisibleVertically(view)
                            && !TextUtils.isEmpty(item.videoId) && !reportedIds.contains(item.videoId)) {
                        reportedIds.add(item.videoId);
                        int pgcUsedCount = SelectionCollection.countPgcUsed(selectedCollection);
                        StatsReporter.reportCcMaterialRecommendItemExp(pgcUsedCount);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectionChanged() {
        // Check marks depend on the collection, so any selection change rebinds the whole grid.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemStateChanged(VideoMaterialItem materialItem, boolean isSelected) {

    }

    public void setPresenter(ToolbarContract.ToolbarController presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        loadCovers();
    }

    /**
     * Shows the empty tip and image and removes the retry listener, so tapping the empty state
     * does nothing.
     */
    private void showEmptyState() {
        pager.getLoadingView().showFailure(getActivity().getString(R.string.dk_search_result_empty_tip));
        pager.getLoadingView().setEmptyImage(R.drawable.dk_pub_empty_img_empty_240x240);
        pager.getLoadingView().setEmptyText("");
        pager.getLoadingView().setOnRetryClickListener(null);
    }

    /**
     * Installs a retry action. It does nothing without an activity, shows an offline toast when
     * there is no network connection, and otherwise reloads the first page.
     */
    private void showNetworkError() {
        pager.getLoadingView().setEmptyText("");
        pager.getLoadingView().setOnRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activity == null)
                    return;
                if (!NetworkUtil.isNetworkConnected(activity.getApplicationContext())) {
                    ToastUtils2.makeTextToast(activity, activity.getResources().getString(
                            R.string.fx_network_error_off));
                    return;
                }
                refresh(true);
            }
        });
        pager.getLoadingView().setOnEmptyClickListener(null);
    }

    public void hideLoadingState() {
        pager.getLoadingView().hide();
    }

    /**
     * Releases the pager, detaches and releases the cover loader, cancels the cover query and
     * dismisses any open confirm dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pager != null) {
            pager.release();
        }
        if (coverLoader != null) {
            coverLoader.setObserver(null);
            coverLoader.release();
        }
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The pager is detached here, separately from its release in onDestroy.
        if (pager != null) {
            pager.detach();
        }
    }

    /**
     * The confirm dialog is built once, and its positive button runs whatever this field holds at
     * that moment. Each showConfirmDialog call therefore replaces the action, even while the
     * dialog is already showing.
     */
    private Runnable pendingAction;
    private Dialog confirmDialog;

    /**
     * With isPGCUsed false, the action runs at once with no dialog. With it true, the first call
     * creates the dialog. A later call, while the dialog is not showing, updates its message and
     * shows it. A call while it is showing only swaps the pending action.
     */
    private void showConfirmDialog(boolean isPGCUsed, String msg, Runnable action) {
        pendingAction = action;
        if (isPGCUsed) {
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                if (confirmDialog == null) {
                    // The negative button only dismisses. The positive button dismisses first and
                    // then runs the current pending action.
                    confirmDialog = DialogUtils.create(getActivity(), null, msg, "我再想想", "删除", new DialogUtils.DialogCallback() {
                        @Override
                        public void onNegative(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(DialogInterface dialog) {
                            dialog.dismiss();
                            if (pendingAction != null) {
                                pendingAction.run();
                            }
                        }
                    });
                } else if (!confirmDialog.isShowing()) {
                    // The message is changed through the dialog's standard android.R.id.message
                    // view, and the dialog is shown unchanged if that view is absent.
                    TextView msgText = (TextView) confirmDialog.findViewById(android.R.id.message);
                    if (msgText != null) {
                        msgText.setText(msg);
                    }
                    confirmDialog.show();
                }
            }
        } else if (action != null) {
            action.run();
        }
    }

    public void onEventMainThread(MaterialItemHolder event) {
        // The dirty flag makes sure only one type-3 fragment opens the clipping screen for an
        // event. materialItems must contain at least one item.
        if (materialType == 3 && !event.dirty) {
            Logger2.info("MaterialItemHolder");
            event.dirty = true;
            AudioSegementEntity audioSegementEntity = selectedCollection.getCurrentSegment();
            MaterialItem materialItem = MaterialItemHolder.materialItems.get(0);
            VideoMaterialEntity entity = new VideoMaterialEntity(materialItem);
            // The clip length is taken from the current segment's duration.
            entity.duration = audioSegementEntity.getSegmentDuration();
            // The save path is the session's root folder followed by a random UUID and ".jpg", so
            // repeated clips never share a file name.
            String savePath = selectedCollection.getSession().getRootFolder() + UUID.randomUUID().toString() + ".jpg";
            VideoEditClippingActivity.start(getContext(), entity, savePath);
        }
    }

    /**
     * Connects AbsPageDelegate's paging to the five material requests. It tracks first-page
     * requests through requestPending and sends every response to the adapter through renderPage
     * or loadRecommended.
     */
    private class MaterialPager extends AbsPageDelegate {

        public MaterialPager(Activity activity, int pageSize) {
            super(activity, pageSize);
        }

        /**
         * LoadingDelegate's check: true while the list is empty.
         */
        @Override
        protected boolean isContentEmpty() {
            return adapter == null || adapter.getItems().isEmpty();
        }

        @Override
        protected void showEmpty() {
            // Also applies this fragment's empty image, tip and disabled retry on top of the base
            // empty view.
            super.showEmpty();
            showEmptyState();
        }

        /** An empty first page shows the empty state (the base calls showEmpty only for server errors). */
        @Override
        protected void onNoMorePages(boolean isFirstPage) {
            // An empty first page shows the empty state, while a later empty page leaves the list
            // as it is.
            if (isFirstPage && isContentEmpty()) {
                showEmpty();
            }
        }

        /** A page request goes out. */
        protected void onRequestStart() {
            // Worked example: at currentPage 0 the flag becomes true and the response replaces the
            // list. At currentPage 2 it becomes false and the response is appended.
            requestPending = currentPage == 0;
        }

        @Override
        protected void requestPage(PageRequest request) {
            onRequestStart();
            if (selectedCollection != null) {
                switch (materialType) {
                    case 1:
                        loadRecommended(selectedCollection.getAudio());
                        break;
                    case 2:
                        loadMyLikeMaterials();
                        break;
                    case 3:
                        loadMyOpusMaterials();
                        break;
                    case 4:
                        loadGroupMaterials();
                        break;
                    case 5:
                        loadCatalogMaterials();
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * The search request sends the keyword, the audio's id, song, author and BPM type, and the
         * collection's minimum segment duration.
         */
        protected void loadGroupMaterials() {
            AudioEntity audio = selectedCollection.getAudio();
            new SearchRequest(getContext()).request(currentPage + 1, searchKeyword, audio.albumAudioId, audio.song_name, audio.author_name, audio.getBpm_type(), selectedCollection.getMinSegmentDuration(), new PagedCallback<VideoMaterialItem>() {
            });

        }

        /**
         * The catalog request sends catalogId, pageLimit and the audio's id and BPM type.
         */
        private void loadCatalogMaterials() {
            AudioEntity audio = selectedCollection.getAudio();
            new CatalogDetailRequest(getContext()).request(currentPage + 1, catalogId, pageLimit, audio.albumAudioId, audio.getBpm_type(), new PagedCallback<VideoMaterialItem>() {
            });
        }

        /**
         * The liked-materials request pages by the current session user's id.
         */
        private void loadMyLikeMaterials() {
            new MyLikeRequest(getContext()).request(currentPage + 1, UserSession.getKugouId(), new PagedCallback<VideoMaterialItem>() {
            });

        }

        /**
         * The user's own materials are requested by the session user's id, and renderPage merges
         * pending uploads into the first page.
         */
        private void loadMyOpusMaterials() {
            new MyOpusRequest(getContext()).request(currentPage + 1, UserSession.getKugouId(), new PagedCallback<VideoMaterialItem>() {
            });
        }

        /**
         * Loads the recommended list in one response with no paging; a null audio sends no
         * request. Each catalog becomes a header item of type 1 followed by its materials. A
         * non-empty list ends with an item built from 2, and the result always replaces the
         * adapter's data.
         */
        public void loadRecommended(AudioEntity audio) {
            if (audio == null) {
                return;
            }
            new CatalogRequest(getContext()).request(audio, pageLimit, new BaseProtocol.ClassObjectHandler<RecommemMaterialEntity>() {
                @Override
                public void onObject(RecommemMaterialEntity object) {
                    List<VideoMaterialItem> datas = new ArrayList<>();
                    reportedIds.clear();
                    if (object.catalogList != null) {
                        for (RecommemMaterialEntity.MaterialCatalogs catalogs : object.catalogList) {
                            VideoMaterialItem data = new VideoMaterialItem();
                            data.itemType = 1;
                            data.catalogId = catalogs.catalogId;
                            data.catalogName = catalogs.catalogName;
                            datas.add(data);

                            List<VideoMaterialEntity> list = catalogs.list;
                            for (VideoMaterialEntity entity : list) {
                                datas.add(new VideoMaterialItem(entity));
                            }
                        }
                    }
                    // The response always replaces the whole list, so the flag is cleared here and
                    // renderPage is not used.
                    requestPending = false;
                    if (!ListUtils.isEmpty(datas)) {
                        datas.add(new VideoMaterialItem(2));
                    }
                    adapter.setData(datas);
                    getLoadingView().setEmptyText("");
                    // Reports the load to the base pager with a fixed count of 10, not from cache,
                    // stamped with the current time.
                    onPageLoaded(10, false, System.currentTimeMillis());

                    // The exposure pass runs 500 ms after setData, so it sees the views of the new
                    // items.
                    ThreadExecutor.MAIN.schedule(new Runnable() {
                        @Override
                        public void run() {
                            reportExposure();
                        }
                    }, 500L);
                }

                @Override
                public void onNetworkError() {
                    // Late callbacks after the activity has gone are dropped, leaving the flag and
                    // the loading view untouched.
                    if (!isActivityInvalid()) {
                        requestPending = false;
                        showNetworkError();
                        finishLoadingState();
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    if (!isActivityInvalid()) {
                        requestPending = false;
                        // Shows the server's message only when both the code and the text are
                        // present, and the generic load-failure string otherwise.
                        if (errorCode != null && !TextUtils.isEmpty(errorMessage)) {
                            getLoadingView().showFailureMessage(errorMessage);
                        } else {
                            getLoadingView().showFailureMessage(getActivity().getString(R.string.fx_common_loading_fail));
                        }
                        showNetworkError();
                        onLoadFailed(false, errorCode, errorMessage);
                    }
                }
            });
        }

        /**
         * Shared handling for the paged requests. The response is parsed from the "hasNext" and
         * "list" keys, and success, network error and failure are routed to renderPage or the
         * failure views. The requests use empty anonymous subclasses of it.
         */
        abstract class PagedCallback<T extends IVideoMaterial> extends BaseProtocol.HasNextListHandler<T> {

            public PagedCallback() {
                super("hasNext", "list");
            }

            /**
             * Clears the pending flag, installs the retry action and ends the loading state, but
             * only while the activity is still valid.
             */
            private void onLoadNetworkError() {
                if (!isActivityInvalid()) {
                    requestPending = false;
                    showNetworkError();
                    finishLoadingState();
                }
            }

            /**
             * Calls the pager's own onLoadFailed explicitly, because this private helper has the
             * same name with a different parameter order.
             */
            private void onLoadFailed(Integer errorCode, String errorMessage, boolean fromCache) {
                if (!isActivityInvalid()) {
                    requestPending = false;
                    if (errorCode != null && !TextUtils.isEmpty(errorMessage)) {
                        getLoadingView().showFailureMessage(errorMessage);
                    } else {
                        getLoadingView().showFailureMessage(getActivity().getString(R.string.fx_common_loading_fail));
                    }
                    showNetworkError();
                    MaterialPager.this.onLoadFailed(fromCache, errorCode, errorMessage);
                }
            }

            @Override
            public void onNetworkError() {
                // The empty text is cleared before each failure path runs.
                getLoadingView().setEmptyText("");
                onLoadNetworkError();
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                getLoadingView().setEmptyText("");
                onLoadFailed(errorCode, errorMessage, isFromCache());
            }

            @Override
            public void onHasNextList(boolean hasNext, List<T> list) {
                if (!isActivityInvalid()) {
                    renderPage(hasNext, list);
                    getLoadingView().setEmptyText("");
                    // Passes the page size when more pages exist and 0 otherwise, together with
                    // the cache flag and update time.
                    onPageLoaded(hasNext ? getPageSize() : 0, isFromCache(), getLastUpdateTime());
                }
            }

            /**
             * Converts the raw entities into grid items; every entity must be a
             * VideoMaterialEntity, because the loop casts each one. Type 4 items are retagged as
             * type 4.
             */
            public void renderPage(boolean hasNext, List<T> list) {

                List<VideoMaterialItem> datas = new ArrayList<>();
                for (T videoMaterialEntity : list) {
                    VideoMaterialItem data = new VideoMaterialItem((VideoMaterialEntity) videoMaterialEntity);
                    if (materialType == 4) {
                        data.setItemType(4);
                    }
                    datas.add(data);
                }
                // Only the first page gets these extras. Type 3 merges pending uploads and adds
                // the local entry, while type 2 only reports its first exposure.
                if (currentPage == 0) {
                    if (materialType == 3) {
                        if (!loaded) {
                            StatsReporter.reportCcMaterialMineExp(ListUtils.isEmpty(datas), SelectionCollection.countPgcUsed(selectedCollection));
                        }
                        // Pending uploads are placed before the server items. Each server item
                        // whose videoId matches an upload removes that upload and becomes the
                        // material of the upload's segment. For example, uploads A and B with
                        // server items B and C show as A, server B, C.
                        List<VideoMaterialEntity> source = SMUploadManager.getInstance().getMaterials();
                        if (!ListUtils.isEmpty(source)) {
                            List<VideoMaterialItem> uploadDatas = new ArrayList<>();
                            for (VideoMaterialEntity entity : source) {
                                VideoMaterialItem data = new VideoMaterialItem(entity);
                                uploadDatas.add(data);
                            }
                            List<VideoMaterialItem> showUploadDatas = new ArrayList<>();
                            showUploadDatas.addAll(uploadDatas);
                            showUploadDatas.addAll(datas);
                            for (VideoMaterialItem data : datas) {
                                for (VideoMaterialItem uploadData : uploadDatas) {
                                    if (TextUtils.equals(data.videoId, uploadData.videoId)) {
                                        AudioSegementEntity videoItem = selectedCollection.getSegmentById(uploadData.localId);
                                        if (videoItem != null) {
                                            videoItem.mMaterial = data;
                                        }
                                        showUploadDatas.remove(uploadData);
                                    }
                                }
                            }
                            datas = showUploadDatas;
                        }
                        // The local entry goes at index 0 only when local video is supported and
                        // storage read permission is granted. Its cover may still be empty until
                        // loadCovers finds one.
                        if (SvHelperProvider.getHelpers().localVideoSupport.isSupported() && PermissionRequest.hasPermissions(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            VideoMaterialItem localItem = new VideoMaterialItem();
                            localItem.itemType = 3;
                            localItem.firstFrameImg = coverUri;
                            datas.add(0, localItem);
                        }
                    } else if (materialType == 2) {
                        if (!loaded) {
                            StatsReporter.reportCcMaterialLikeExp(ListUtils.isEmpty(datas), SelectionCollection.countPgcUsed(selectedCollection));
                        }
                    }
                }
                if (materialType == 4) {
                    // The search keyword is handed to the adapter, for type 4 only.
                    adapter.setKeyword(searchKeyword);
                }
                // Set on every rendered paged response; the recommended path never sets it.
                loaded = true;
                // requestPending is set in onRequestStart for a first-page request only, so the
                // first page replaces the adapter's items, and later pages are appended. Every success and
                // error path clears the flag so a late response cannot wipe the list.
                if (requestPending) {
                    requestPending = false;
                    // A trailing item built from 2 is added only when no next page exists and
                    // either list has items, except on a first page of 6 or fewer items. For
                    // example, a final first page of 5 items gets none, 7 items get one, and an
                    // empty later page after earlier items gets one.
                    if (!hasNext && (!ListUtils.isEmpty(datas) || !ListUtils.isEmpty(adapter.getItems()))
                            && !(currentPage == 0 && datas.size() <= 6)) {
                        datas.add(new VideoMaterialItem(2));
                    }
                    adapter.setData(datas);
                } else {
                    if (!hasNext && (!ListUtils.isEmpty(datas) || !ListUtils.isEmpty(adapter.getItems()))
                            && !(currentPage == 0 && datas.size() <= 6)) {
                        datas.add(new VideoMaterialItem(2));
                    }
                    adapter.addData(datas);
                }
            }
        }
    }

    /**
     * Becomes true after the first paged response renders. lazyInit's support callback,
     * onPageSelected2 and renderPage's first-exposure reports all check it.
     */
    boolean loaded;

    /**
     * Set the first time a preview starts on a non-wifi network, so the warning toast appears at
     * most once per fragment.
     */
    boolean wifiWarningShown = false;
}
