/*
 * Abstract base fragment for one tab of a profile list: it reads its tab arguments, builds a grid
 * RecyclerView backed by AboutMeAdapter, and asks the presenter for the first page once the view
 * exists and the tab is visible. GIF playback in the list follows the resume state and the
 * visibility hint. Drafts come asynchronously from DraftManager, and the first record or montage
 * draft is placed at the head of the adapter depending on the tab type. The draft flags and fields
 * set by that callback are also read by the visibility handlers to report draft display events.
 * onCreate must run before onCreateView, because initRecyclerView attaches the GIF helper that
 * onCreate creates.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.draft.loader.callback.DraftCallbacks;
import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifHelper;
import com.zaltatro.fanxing.modul.listplaygif.GifItem;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftEvent;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftSession;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.widget.DkLoadingView;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.AboutMeAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.svmontage.SMLvSession;

import java.util.Iterator;
import java.util.List;

public abstract class SVMineSubNestScrollFragment extends DelegateFragment implements PlayGifHelper.Callback, BaseRecyclerAdapter.OnItemClickListener, AboutMeAdapter.RefreshClickListener, ListContract.ListView2 {
    private DkLoadingView dkLoadingView;
    private PlayGifHelper playGifHelper;
    protected RecyclerView recyclerView;
    private View fxLoadingLayout;
    /**
     * -1 means the arguments have not been read yet, so getType reads them on demand.
     */
    private int type = -1;
    protected FanxingGridLayoutManager layoutManager;
    protected AboutMeAdapter adapter;
    /**
     * Set by lazyInit when the first load is requested, and checked by subclasses before a refresh
     * reloads.
     */
    protected boolean loaded = false;
    /**
     * Header height in pixels that the adapter reserves above the items.
     */
    protected int offset;
    ListContract.ListPresenter presenter;
    /**
     * When 1, the adapter is cleared on onRelease and reloaded on onShow if it is empty.
     */
    private int showPageInType;
    /**
     * First record-session draft found by the latest draft load, or null.
     */
    private VideoDraft recordDraft;
    /**
     * First montage-session draft found by the latest draft load, or null.
     */
    private VideoDraft montageDraft;
    private boolean hasMontageDraft = false;
    /**
     * Changed only by onUserVisibleChanged; setUserVisibleHint reports a draft display only when
     * this flag and the new hint are both true.
     */
    private boolean userVisible;
    private boolean hasRecordDraft = false;
    private boolean viewCreated = false;
    // set once a draft entry has been handed to the adapter
    private boolean draftShown = false;
    // the record draft display is reported only once per fragment
    private boolean firstDraftReport = true;

    public SVMineSubNestScrollFragment() {
    }

    @Override
    public void bindPresenter(Object presenter) {
        this.setPresenter((ListContract.ListPresenter)presenter);
    }

    /**
     * Reports "2" for a montage draft on a type 1 tab, or "1" for a record draft on a type 0 tab.
     * The "1" report is skipped when ClickGuard.isTooFrequent(50) returns true.
     */
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        this.userVisible = isVisibleToUser;
        if(this.userVisible) {
            if(this.hasMontageDraft && this.type == 1) {
                StatisticsReporter.onEvent("dk_personal_draft_display", "2");
            } else if(this.hasRecordDraft && this.type == 0 && !ClickGuard.isTooFrequent(50)) {
                StatisticsReporter.onEvent("dk_personal_draft_display", "1");
            }
        }
    }

    /**
     * Caller arguments are copied first, so "type" and "offset" overwrite any same-named keys. For
     * example, args holding type 5 combined with type 0 give a bundle with type 0.
     */
    public static Bundle buildArgs(int type, int offset, Bundle args) {
        Bundle b = new Bundle();
        if(args != null) {
            b.putAll(args);
        }

        b.putInt("type", type);
        b.putInt("offset", offset);
        return b;
    }

    /**
     * With null arguments, type stays -1. A missing "type" key gives 0, and a missing offset or
     * KEY_SHOW_PAGE_IN_TYPE also gives 0.
     */
    private void readArguments(Bundle args) {
        if(args != null) {
            this.type = args.getInt("type", 0);
            this.offset = args.getInt("offset");
            this.showPageInType = args.getInt("KEY_SHOW_PAGE_IN_TYPE", 0);
        }

    }

    /**
     * Does nothing until the view exists and the tab is visible. Drafts refresh on every
     * qualifying call, but the presenter is asked for the first page only when nothing was loaded
     * yet or the adapter is empty. loaded is set even when the presenter is null.
     */
    @Override
    protected void lazyInit() {
        if(this.getUserVisibleHint() && this.viewCreated) {
            this.loadDrafts();
            if(!this.loaded || this.adapter == null || this.adapter.getItems().isEmpty()) {
                this.loaded = true;
                if(this.presenter != null) {
                    this.presenter.loadData(true);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.readArguments(this.getArguments());
        // Created here rather than in onCreateView because initRecyclerView attaches it to the
        // list.
        this.playGifHelper = new PlayGifHelper();
        this.playGifHelper.setCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sv_mine_sub_fragment, container, false);
        this.recyclerView = (RecyclerView)this.findView(v, R.id.recyclerview);
        // Keeps the left, top and right padding from the layout and sets only the bottom padding
        // to 12dp.
        this.recyclerView.setPadding(this.recyclerView.getPaddingLeft(), this.recyclerView.getPaddingTop(), this.recyclerView.getPaddingRight(), ScreenUtils.dip2px(this.getContext(), 12.0F));
        this.fxLoadingLayout = this.findView(v, R.id.fx_common_loading_layout);
        this.dkLoadingView = (DkLoadingView)this.findView(v, R.id.dk_common_loading_view);
        this.fxLoadingLayout.setVisibility(View.GONE);
        this.initRecyclerView();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewCreated = true;
    }

    /**
     * Playback starts only when focus is gained while the tab hint is visible; any other
     * combination stops it.
     */
    @Override
    public void onFocusChanged(boolean isFocus) {
        if(this.playGifHelper != null) {
            if(isFocus && this.getUserVisibleHint()) {
                this.playGifHelper.play(true);
            } else {
                this.playGifHelper.stop();
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes start or stop GIF playback the same way onResume and onPause do.
        this.updateGifPlayback();
        if(isVisibleToUser && this.userVisible) {
            if(this.hasMontageDraft && this.type == 1) {
                StatisticsReporter.onEvent("dk_personal_draft_display", "2");
            } else if(this.hasRecordDraft && this.type == 0 && !ClickGuard.isTooFrequent(50)) {
                StatisticsReporter.onEvent("dk_personal_draft_display", "1");
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.updateGifPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.updateGifPlayback();
    }

    /**
     * GIFs play only while the fragment is both resumed and visible.
     */
    private void updateGifPlayback() {
        if(this.playGifHelper != null) {
            if(this.isResumed() && this.getUserVisibleHint()) {
                this.playGifHelper.play(true);
            } else {
                this.playGifHelper.stop();
            }
        }

    }

    /**
     * The value is stored so that an adapter created later picks it up in initRecyclerView.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        if(this.adapter != null) {
            this.adapter.setHeaderHeight(this.offset);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the presenter makes lazyInit and loadDrafts skip their loading.
        this.setPresenter((ListContract.ListPresenter)null);
    }

    private void initRecyclerView() {
        // Type 1 tabs use a single column; every other type uses three.
        int spanCount = 3;
        if(this.type == 1) {
            spanCount = 1;
        }

        this.layoutManager = new FanxingGridLayoutManager(this.getActivity(), spanCount);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager.setSmoothScrollbarEnabled(true);
        this.recyclerView.setItemViewCacheSize(26);
        this.adapter = new AboutMeAdapter(this.type, this.showPageInType);
        this.adapter.setHeaderHeight(this.offset);
        this.adapter.setRefreshClickListener(this);
        this.recyclerView.setAdapter(this.adapter);
        this.playGifHelper.attach(this.recyclerView);
        this.fxLoadingLayout.setVisibility(View.GONE);
        // The list stays hidden until showLoading(false) makes it visible.
        this.recyclerView.setVisibility(View.GONE);
    }

    /**
     * Re-reads the arguments if they were not read yet, so the type is known even before onCreate.
     */
    public int getType() {
        if(this.type == -1) {
            this.readArguments(this.getArguments());
        }

        return this.type;
    }

    public CharSequence getTabTitle() {
        return "";
    }

    /**
     * Only a first page refreshes the GIF helper's set of playing items.
     */
    public void onLoadFinished(boolean isFristPage) {
        if(isFristPage && this.playGifHelper != null) {
            this.playGifHelper.refresh();
        }

    }

    @Override
    public boolean isViewGone() {
        return this.getActivity() == null || this.getActivity().isFinishing();
    }

    @Override
    public void showError(boolean isShow, int errorCode, String emptyMsg) {
        if(this.adapter != null) {
            this.adapter.setError(isShow, errorCode, emptyMsg);
        }

    }

    @Override
    public void onDataLoaded(boolean isFristPage, List datas) {
        if(this.adapter != null) {
            this.adapter.setShowErrorView(false);
        }

    }

    public abstract void startLoad(Bundle args, boolean isStartLoad);

    /**
     * Handles the adapter's refresh click by re-showing the parent profile fragment, which is
     * assumed to trigger its reload.
     */
    @Override
    public void onRefresh() {
        Fragment pf = this.getParentFragment();
        if(pf != null && pf instanceof SVMineHomeNestScrollFragment) {
            pf.setUserVisibleHint(true);
        }

    }

    public void setPresenter(ListContract.ListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Expects initRecyclerView to have run, because the adapter items are read without a null
     * check. Showing the loader takes effect only while the list is empty, whereas hiding it
     * always shows the list again. For example, show=true with 10 items changes nothing.
     */
    @Override
    public void showLoading(boolean show) {
        byte visible = View.VISIBLE;
        // the loading view only replaces the list while it is still empty
        if(!show || ListUtils.isEmpty(this.adapter.getItems())) {
            this.fxLoadingLayout.setVisibility(show?View.VISIBLE:View.GONE);
            int layoutVisible = show?View.GONE:visible;
            this.recyclerView.setVisibility(layoutVisible);
            if(show) {
                this.dkLoadingView.show();
            } else {
                this.dkLoadingView.hide();
            }
        }

    }

    /**
     * Hides both views and passes a first-page null list through onDataLoaded, so subclasses clear
     * their data.
     */
    public void resetList() {
        if(this.recyclerView != null) {
            this.fxLoadingLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.GONE);
        }

        this.onDataLoaded(true, (List)null);
    }

    @Override
    public boolean isPreloadEnabled() {
        return false;
    }

    /**
     * Any draft change reloads the drafts so the head entry stays current.
     */
    public void onEventMainThread(DraftEvent event) {
        this.loadDrafts();
    }

    @Override
    public void onShow() {
        super.onShow();
        this.loadDrafts();
        // Only pages with showPageInType 1 reload here, matching the clear done in onRelease.
        if(this.adapter != null && this.adapter.isEmpty() && this.showPageInType == 1) {
            this.adapter.reload();
        }

    }

    @Override
    public void onRelease() {
        super.onRelease();
        this.loadDrafts();
        if(this.adapter != null && this.showPageInType == 1) {
            this.adapter.clear();
        }

    }

    /**
     * Runs only on the user's own profile for type 0 or 1. applyDraft shows the cached draft at
     * once, and the async load then replaces it. A non-empty result resets the flags and drafts,
     * keeps the first draft of each session kind, and reports a record draft only once for type 0.
     * A null or empty result clears the adapter's draft.
     */
    public void loadDrafts() {
        if(this.presenter != null && this.presenter.isSelf() && (this.getType() == 0 || this.getType() == 1)) {
            this.applyDraft();
            DraftManager.getInstance().loadDrafts(new DraftCallbacks.EmptyDraftListener() {
                @Override
                public void onDraftsLoaded(List<VideoDraft> drafts) {
                    super.onDraftsLoaded(drafts);
                    if(drafts != null && !drafts.isEmpty()) {
                        SVMineSubNestScrollFragment.this.hasMontageDraft = false;
                        SVMineSubNestScrollFragment.this.hasRecordDraft = false;
                        SVMineSubNestScrollFragment.this.recordDraft = null;
                        SVMineSubNestScrollFragment.this.montageDraft = null;
                        Iterator<VideoDraft> iterator = drafts.iterator();

                        while(iterator.hasNext()) {
                            VideoDraft draft = iterator.next();
                            DraftSession session = draft.getSession();
                            if(session instanceof SMLvSession) {
                                SVMineSubNestScrollFragment.this.hasMontageDraft = true;
                                if(SVMineSubNestScrollFragment.this.montageDraft == null) {
                                    SVMineSubNestScrollFragment.this.montageDraft = draft;
                                }
                            } else if(session instanceof RecordSession) {
                                SVMineSubNestScrollFragment.this.hasRecordDraft = true;
                                if(SVMineSubNestScrollFragment.this.type == 0 && SVMineSubNestScrollFragment.this.firstDraftReport) {
                                    SVMineSubNestScrollFragment.this.firstDraftReport = false;
                                    StatisticsReporter.onEvent("dk_personal_draft_display", "1");
                                }

                                if(SVMineSubNestScrollFragment.this.recordDraft == null) {
                                    SVMineSubNestScrollFragment.this.recordDraft = draft;
                                }
                            }
                        }

                        SVMineSubNestScrollFragment.this.applyDraft();
                    } else {
                        SVMineSubNestScrollFragment.this.adapter.setDraft((VideoDraft)null);
                        SVMineSubNestScrollFragment.this.draftShown = false;
                        SVMineSubNestScrollFragment.this.hasMontageDraft = false;
                        SVMineSubNestScrollFragment.this.hasRecordDraft = false;
                    }

                }
            });
        }

    }

    /**
     * Type 0 shows the record draft and type 1 shows the montage draft; other types leave the
     * adapter untouched. draftShown is not cleared when no draft is set.
     */
    private void applyDraft() {
        if(this.adapter != null) {
            if(this.getType() == 0) {
                if(this.recordDraft != null && this.hasRecordDraft) {
                    this.adapter.setDraft(this.recordDraft);
                    this.draftShown = true;
                } else {
                    this.adapter.setDraft((VideoDraft)null);
                }
            } else if(this.getType() == 1) {
                if(this.montageDraft != null && this.hasMontageDraft) {
                    this.adapter.setDraft(this.montageDraft);
                    this.draftShown = true;
                } else {
                    this.adapter.setDraft((VideoDraft)null);
                }
            }

        }
    }

    /**
     * Returns null when nothing is visible. Example: first -1 and last 5 give start 0, so items 0
     * to 5 are collected; last -1 gives null.
     */
    @Override
    public List<GifItem> getVisibleGifItems() {
        List<GifItem> list = null;
        if(this.recyclerView != null) {
            FanxingGridLayoutManager manager = (FanxingGridLayoutManager)this.recyclerView.getLayoutManager();
            if(manager != null) {
                int firstVisibleItem = manager.findFirstVisibleItemPosition();
                int lastVisibleItem = manager.findLastVisibleItemPosition();
                if(lastVisibleItem >= 0) {
                    int start = firstVisibleItem < 0?0:firstVisibleItem;
                    if(start <= lastVisibleItem && this.adapter != null) {
                        list = this.adapter.collectGifItems(this.recyclerView, start, lastVisibleItem);
                    }
                }
            }
        }

        return list;
    }
}
