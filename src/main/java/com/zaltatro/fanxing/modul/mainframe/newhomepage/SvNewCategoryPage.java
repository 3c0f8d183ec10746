/*
 * Shows a home-feed page of mixed category items in a RecyclerView and loads it page by page
 * through the inner PageLoader, which sends CategoryPageProtocol requests and passes the parsed
 * result to the adapter. Loading is driven by the fragment lifecycle: onViewCreated builds the
 * loader, list and adapter, and then onResume and setUserVisibleHint decide when to load, refresh,
 * report exposure statistics and start or stop animated covers. A scroll listener does three
 * things: it asks for the next page near the end of the list, shows or hides a pinned copy of the
 * in-list tab bar, and moves the tab selection to match the scroll position. The pinned indicator
 * is built once, after loaded data contains a type-5 item, and it shares horizontal scrolling with
 * the in-list tab bar through one listener. A presenter registered on the host's Facade refreshes
 * the page when message 9 names this class.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.common.config.AppConfig;
import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.common.widget.LazyFragmentPagerAdapter;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.paging.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.mainframe.event.MainTabSelectEvent;
import com.zaltatro.fanxing.modul.mainframe.ui.CommonTabFragment;
import com.zaltatro.fanxing.modul.setting.ui.DebugActivity;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVDayMvItemView;
import com.zaltatro.guide.GuideManager;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.helper.WindowHelper;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.widget.ObservableHorizontalScrollView;
import com.zaltatro.shortvideo.widget.tab.MagicIndicator;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.CommonNavigator;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;
import com.zaltatro.shortvideoapp.common.presenter.Presenter;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.layoutmanager.OffsetLinearLayoutManger;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.BeatListFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.view.VideoTemplateFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SvNewCategoryPage extends CommonTabFragment implements LazyFragmentPagerAdapter.LazyPage {


    /**
     * Marker interface with no members of its own; RefreshEventListener implements it so that it
     * can be registered as a Presenter on the host's Facade.
     */
    interface CategoryEventHost extends Presenter {
    }

    /**
     * 接收事件回调类
     */
    class RefreshEventListener extends BasePresenter implements CategoryEventHost {

        /**
         * Created in onCreate with the same Facade it is then registered on.
         */
        public RefreshEventListener(Facade facade) {
            super(facade);
        }

        /**
         * Only message id 9 is handled; any other id, and a null bundle, does nothing.
         */
        @Override
        public void onEvent(int msgId, Bundle bundle) {
            switch (msgId) {
                case 9:
                    if (bundle != null) {
                        // Event 9 refreshes only when its string extra equals this page's
                        // class name, so the same event id sent for other pages is ignored here.
                        // The refresh passes true, so the pull-to-refresh header is shown.
                        boolean sameTag = TextUtils.equals(bundle.getString("ICommonConstants.EXTRA_KEY_STRING"), SvNewCategoryPage.class.getName());
                        if (sameTag) {
                            Logger.info("MainCatgoryPresenter", "refresh");
                            //刷新数据
                            refreshData(true);
                        }
                    }
                    break;
            }

        }
    }


    /**
     * Created in initViews and null before onViewCreated, which is why toggleCoverAnimation,
     * setUserVisibleHint and isContentEmpty check it first.
     */
    private SvNewCategoryAdapter adapter;
    /**
     * Holds the elapsed-realtime stamp of the last pause or resume. refreshIfStale compares the
     * current time against it to decide whether the data is old enough to reload.
     */
    public long lastActiveTime = SystemClock.elapsedRealtime();
    private Facade facade;
    /**
     * 未加载;
     */
    private int loadState = 0;
    /**
     * True while a refresh is in flight and false once a next-page load starts from scrolling.
     * showNetworkError and onPageFailed clear the adapter only when it is true, so a failed
     * next-page load keeps the rows already shown.
     */
    private boolean refreshing = false;
    /**
     * Starts at 16 and is replaced by each MainTabSelectEvent. showGuide looks for a guide target
     * only while it is 16; any other value just marks the guide as shown.
     */
    private int guideState = 16;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The refresh presenter is registered only when the host context is a FacadeHost;
        // otherwise facade stays null and message 9 never reaches this page.
        if (getContext() instanceof FacadeHost) {
            facade = ((FacadeHost) getContext()).getFacade();
            ((FacadeHost) getContext()).getFacade().registerPresenter(new RefreshEventListener(facade));
        }
        WindowHelper.updateStatusBar(getActivity(), !getUserVisibleHint());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_main_tab_new_catagory_page, container, false);
    }


    private View rootView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that onPageLoaded can later build the pinned tab indicator from it and post
        // delayed work on it.
        rootView = view;
        //初始化控件
        initViews(view);
        //加载数据
        loadIfVisible();

    }


    @Override
    public void onPause() {
        super.onPause();
        // Covers stop animating while paused, and the pause time is recorded so that
        // refreshIfStale can measure how long the page was away.
        toggleCoverAnimation(false);
        lastActiveTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onResume() {
        super.onResume();
        // pageShown is set only from here on (CommonTabFragment.onResume), so onViewCreated's pass
        // never loads: the first visible pass is this one.
        loadIfVisible();
        // Runs after loadIfVisible on every resume. When more than 10 s have passed since
        // lastActiveTime, this can start a second refresh next to the first-load one.
        refreshIfStale();
        reportExposure();
        // recyclerView comes from initViews, which onViewCreated runs before any resume. The 50 ms
        // post lets the animation toggle run after this pass returns, using whatever holders are
        // laid out by then.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleCoverAnimation(getUserVisibleHint());
            }
        }, 50);
    }

    /**
     * The local named delta holds the current time, not a difference. Example: paused at 100000 ms
     * and resumed at 115000 gives 15000 > 10000, so a refresh starts; resumed at 108000 gives
     * 8000, so it does not. The stamp is updated in both cases.
     */
    private void refreshIfStale() {
        long delta = SystemClock.elapsedRealtime();
        if (delta - lastActiveTime > 10 * 1000) {
            refreshData(false);
        }
        lastActiveTime = delta;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            toggleCoverAnimation(true);
        } else {
            toggleCoverAnimation(false);
        }
        reportExposure();
        // The status bar is updated from here only when the page has been shown and the pinned
        // header is hidden; while the header shows, setHeadVisible has already set the bar.
        if (pageShown && !this.headVisible) {
            WindowHelper.updateStatusBar(getActivity(), !isVisibleToUser);
        }
        if (adapter != null) {
            adapter.setUserVisible(isVisibleToUser);
        }
    }

    /*-------------------------------data-------------------------------*/
    private void reportExposure() {
        // Reports a home exposure on each visible, shown pass. It then walks the visible positions
        // and adds one template exposure for each MagicIndicator view found among them.
        if (getUserVisibleHint() && pageShown) {
            if (Logger.isDebug) {
                Logger.info("SvNewCategoryPage", "staticExposure: ");
            }
            StatisticsReporter.onEvent("dk_home_exposure", StatisticsParams.getUserType());
            if (layoutManager != null) {
                // Any exception from the position lookups is printed and swallowed, so a failed
                // exposure scan never reaches the lifecycle caller.
                try {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    for (int i = first; i <= last; i++) {
                        View view = layoutManager.findViewByPosition(i);
                        if (view instanceof MagicIndicator) {
                            StatisticsReporter.onEvent("dk_home_template_exposure");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 拉数据
     */
    private void loadIfVisible() {
        // Example: on the first visible pass loadState goes from 0 to 1 and a refresh starts with
        // the loading view shown. Later visible passes show or hide the loading view by
        // loadFinished, and start another refresh when the list is still empty, for instance after
        // a failed first load. An invisible pass only hides the loading view.
        if (getUserVisibleHint() && pageShown) {
            if (loadState == 0) {
                loadState = 1;
                refreshData(false);
                if (pageLoader != null) {
                    pageLoader.getLoadingView().showLoading();
                }
            } else if (pageLoader != null) {
                if (pageLoader.loadFinished) {
                    pageLoader.getLoadingView().hideLoading();
                } else {
                    pageLoader.getLoadingView().showLoading();
                }
                // isContentEmpty returns true when the adapter is missing or has no items, and
                // in that case another refresh starts.
                if (pageLoader.isContentEmpty()) {
                    refreshData(false);
                }
            }

        } else {
            if (pageLoader != null) {
                pageLoader.getLoadingView().hideLoading();
            }
        }
    }

    /**
     * Created in initViews; while it is null, refreshData does nothing.
     */
    private PageLoader pageLoader;

    /**
     * Sets refreshing before starting, so a failure of this request clears the adapter instead of
     * leaving the old rows under an error.
     */
    private void refreshData(boolean showHeader) {
        if (pageLoader != null) {
            refreshing = true;
            pageLoader.setShowHeader(showHeader);
            pageLoader.refresh(true);
        }
    }


    private RecyclerView recyclerView;
    private FanxingGridLayoutManager layoutManager;

    private void initViews(View view) {
        // The loader must exist first, because the RecyclerView is taken from its refresh child a
        // few lines below.
        pageLoader = new PageLoader(getActivity());
        pageLoader.setRootView(view);
        // The same layout id serves as both the pull-to-refresh view and the normal content view.
        pageLoader.setPullRefreshViewId(R.id.fx_common_pulltorefresh_layout);
        pageLoader.setNormalViewId(R.id.fx_common_pulltorefresh_layout);
        pageLoader.getLoadingView().setEmptyText(getString(R.string.dk_common_list_is_empty));
        pageLoader.getLoadingView().setEmptyImage(R.drawable.dk_pub_empty_img_empty_240x240);
        // A retry tap runs the same refresh path as the first load, without the pull header.
        pageLoader.getLoadingView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData(false);
            }
        });
        // The refresh child of the pull-to-refresh layout is expected to be a RecyclerView; the
        // cast fails otherwise.
        recyclerView = (RecyclerView) pageLoader.getRefreshChild();
        recyclerView.setHasFixedSize(true);
        // Only the bottom padding changes, to the home tab bar height dimension; the other three
        // sides keep their current padding.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.fx_homepage_tabbar_height));
        layoutManager = new OffsetLinearLayoutManger(getActivity(), 6);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SvNewCategoryAdapter(recyclerView);

        // The pinned header container; setHeadVisible toggles it between VISIBLE and INVISIBLE.
        headView = view.findViewById(R.id.fl_head_view);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Thresholds for updateHeadVisibility: the status bar height in px, and a 9 dp gap
            // added when the app is not immersive.
            int topOffset = ScreenUtils.getStatusBarHeight(AppGlobal.getApplication());
            int gapPx = ScreenUtils.dip2px(AppGlobal.getApplication(), 9);

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.debug("onScrollStateChanged " + newState);
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (NetworkUtils.isNetworkAvailable(getActivity()) && (pageLoader != null)) {
                    // Next-page prefetch runs only on scroll state changes and only with a
                    // network. Example: with 30 items, last visible position 23 gives 30 >= 30 and
                    // loads the next page, while 22 gives 29 and does not. refreshing is cleared
                    // first so that a failure of this page keeps the current data.
                    if ((lastVisibleItem + 7) >= totalItemCount && pageLoader.hasNextPage()) {
                        refreshing = false;
                        pageLoader.loadNextPage(true);
                    }
                }
                // Idle ends the lock set by a tab tap's smooth scroll and restarts cover
                // animations; any moving state stops them.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    tabSelectLocked = false;
                    toggleCoverAnimation(true);
                } else {
                    toggleCoverAnimation(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.debug("onScrolled " + dy);
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                // The header is updated before the tab check on every scroll step.
                updateHeadVisibility(layoutManager);
                checkSelectTab(layoutManager);
            }

            /**
             * 根据滚动位置,显示,隐藏head
             */
            private void updateHeadVisibility(LinearLayoutManager layoutManager) {
                // Two checks run in turn, and the second overrides the first when it applies.
                // First, if the item just below the first visible one is the in-list tab bar, the
                // header shows once that bar's top passes the threshold. Example: a 72 px status
                // bar plus a 27 px gap gives 99 when not immersive, so top 80 shows the header and
                // top 120 hides it.
                int firstVisPos = layoutManager.findFirstVisibleItemPosition();
                View firstView = layoutManager.findViewByPosition(firstVisPos + 1);
                if (firstView instanceof MagicIndicator) {
                    if (firstView.getTop() < ((AppConfig.isImmersive ? topOffset : (topOffset + gapPx)))) {
                        setHeadVisible(true);
                    } else {
                        setHeadVisible(false);
                    }
                }
                firstView = layoutManager.findViewByPosition(firstVisPos);
                // When the first visible item is itself the tab bar or a day-MV item, any position
                // other than 0 shows the header; at position 0 it shows only after its top scrolls
                // above the status bar height.
                if (firstView instanceof MagicIndicator || firstView instanceof SVDayMvItemView) {
                    if (firstVisPos != 0) {
                        setHeadVisible(true);
                    } else if (firstView.getTop() < topOffset) {
                        setHeadVisible(true);
                    } else {
                        setHeadVisible(false);
                    }
                }
            }

            /**
             * 根据最上和最下的view的tag,切换tab
             */
            private void checkSelectTab(LinearLayoutManager layoutManager) {
                // Does nothing while a tab tap's smooth scroll is running, so the indicator does
                // not step through every tab passed on the way.
                Logger.debug("checkSelectTab " + tabSelectLocked);
                if (tabSelectLocked) {
                    return;
                }
                if (null != headerHolder && !ListUtils.isEmpty(headerHolder.catalogs)) {
                    int top = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int bottom = layoutManager.findLastCompletelyVisibleItemPosition();
                    int currentIndex = 0;
                    int id = -1;
                    // Example: with 5 catalogs, reaching the last adapter item selects index 3
                    // (size - 2). A first completely visible position below 4, including -1 for
                    // none, selects 0. Otherwise the Integer tag of that view is matched against
                    // catalog ids, skipping the last catalog, and no match leaves index 0.
                    if (bottom == (adapter.getItemCount() - 1)) {
                        currentIndex = headerHolder.catalogs.size() - 2;
                    } else if (top < 4) {
                        currentIndex = 0;
                    } else {
                        View firstPosView = layoutManager.findViewByPosition(top);
                        if (firstPosView.getTag() instanceof Integer) {
                            id = (int) firstPosView.getTag();
                            List<CatalogEntity> catalogEntities = headerHolder.catalogs;
                            for (int i = 0; i < catalogEntities.size() - 1; i++) {
                                CatalogEntity catalogEntity = catalogEntities.get(i);
                                if (id == catalogEntity.getId()) {
                                    currentIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                    Logger.debug("handlePageSelected " + currentIndex + "  id= " + id);
                    // Moves the indicator through the holder's helper, which initTabIndicator has
                    // also attached to the pinned indicator.
                    headerHolder.indicatorHelper.handlePageSelected(currentIndex);
                }
            }
        });
        // Only the three-argument callback does anything; the two-argument one is left empty.
        adapter.setOnItemClickListener(new SvNewCategoryAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position, int type) {
                //点击时检测是否登录
                if (!LoginChecker.checkLogin()) {
                    return;
                }
                if (position < 0 || position > adapter.getItemCount()) {
                    return;
                }

                // Example: if type-3 items start at adapter position 10 and position 13 is
                // clicked, the player gets index 3 within the type-3 list. It also receives that
                // list and the loader's current page.
                if (type == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key.from", 130);
                    bundle.putInt("key.position", position - adapter.getFirstPositionOfType(type));
                    bundle.putInt("key.page.index", pageLoader.getCurrentPage());
                    List dataList = (List) adapter.getItemsOfType(type);
                    PageRouter.openPlayer(activity, bundle, dataList);
                } else if (type == 0) {
                    // A failed lookup or cast is printed and leaves entity null, so the click is
                    // dropped. Otherwise the banner click is reported with its action_id before
                    // the banner opens.
                    SvNewCategoryBannerEntity entity = null;
                    try {
                        entity = (SvNewCategoryBannerEntity) adapter.getItemData(position, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (entity != null) {

                        StatisticsReporter.onEvent("dk_home_banner_click_success", entity.action_id + "", StatisticsParams.getUserType());
                        PageRouter.openBanner(getContext(), entity);
                    }
                } else if (type == 1) {
                    Bundle bundle = new Bundle();
                    // The item is cast to BeatEntity and opened with fixed arguments 2 and "6".
                    // The click report sends the audio id and hash, or empty strings when the
                    // entity has no audio.
                    ISvNewCategory item = adapter.getCategoryItem(position);
                    if (item != null) {
                        BeatEntity selectEntity = (BeatEntity) item;
                        PageRouter.openBeatEntity(getContext(), selectEntity, 2, "6");
                        AudioEntity audio = selectEntity.audio;
                        StatisticsReporter.onEvent("dk_home_card_point_click_success", audio != null ? audio.audio_id + "" : "", "1",
                                StatisticsParamBuilder.create().put("hash", audio != null ? audio.hash : "").put("userType", StatisticsParams.getUserType()).build());
                    }
                } else if (type == 2) {
                    //点击卡点打点
                    SvMvTemplateEntity beatTemplateEntity = null;
                    try {
                        // A failed lookup or cast leaves the entity null and drops the click. On
                        // success the click is reported with source "2", then the template screen
                        // opens with the entity as a parcelable.
                        beatTemplateEntity = (SvMvTemplateEntity) adapter.getItemData(position, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (beatTemplateEntity != null) {
                        AudioEntity audio = beatTemplateEntity.audio;
                        StatisticsReporter.onEvent("dk_home_card_point_click_success", audio != null ? audio.audio_id + "" : "", "2",
                                StatisticsParamBuilder.create().put("hash", audio != null ? audio.hash : "").put("userType", StatisticsParams.getUserType()).build());
                        Bundle bundle = new Bundle();
                        bundle.putInt("KEY_KANDIAN_FROM", 2);
                        bundle.putParcelable("KEY_BEAT_ENTITY", beatTemplateEntity);
                        VideoTemplateFragment.open(getActivity(), bundle);
                    }
                } else if (type == 6) {
                    // Types other than 0, 1, 2, 3 and 6 fall through without any action.
                    BeatListFragment.open(getContext(), null);
                }
            }
        });
    }

    /**
     * 切换动画
     */
    public void toggleCoverAnimation(boolean start) {
        // Returns early until the list exists, and also when the global cover-animation switch on
        // DebugActivity is off.
        if (recyclerView == null || (adapter == null && !viewCreated)) {
            return;
        }
        if (!DebugActivity.coverAnimationEnabled) {//开关关闭了，不作处理
            return;
        }
        // The cast assumes the list's layout manager is a FanxingGridLayoutManager.
        FanxingGridLayoutManager fgl = (FanxingGridLayoutManager) recyclerView.getLayoutManager();
        if (null != fgl) {
            int sPos = fgl.findFirstVisibleItemPosition();
            int ePos = fgl.findLastVisibleItemPosition();
            // ePos below 0 means no item is visible. sPos is clamped to 0 before walking the
            // visible range.
            if (ePos >= 0) {
                sPos = (sPos < 0) ? 0 : sPos;
                if (sPos > ePos) {
                    return;
                }
                // Beat cards animate their own cover, while MV-row holders forward to
                // toggleHolderAnimation for their nested horizontal list. A running animation is
                // never restarted, and other holder types are skipped.
                for (int i = sPos; i <= ePos; i++) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                        if (holder instanceof SvNewCategoryAdapter.KaDianMvViewHolder) {//卡点
                            SvNewCategoryAdapter.KaDianMvViewHolder kvh = (SvNewCategoryAdapter.KaDianMvViewHolder) holder;
                            SimpleDraweeView sdv = kvh.dayMvView.getCoverIv();
                            if (null != sdv && null != sdv.getController()) {
                                Animatable animatable = sdv.getController().getAnimatable();
                                if (null != animatable) {
                                    if (start) {
                                        if (!animatable.isRunning()) {
                                            animatable.start();
                                        }
                                    } else {
                                        animatable.stop();
                                    }
                                }
                            }
                        } else if (holder instanceof SvNewCategoryAdapter.HeadMvViewHolder) {//mv
                            SvNewCategoryAdapter.HeadMvViewHolder vh = (SvNewCategoryAdapter.HeadMvViewHolder) holder;
                            toggleHolderAnimation(start, vh);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the nested RecyclerView of an MV row using its first and last visible positions, which
     * include partly visible items despite the local names. Every non-null holder there is cast to
     * MvTemplateViewHolder, and its cover is started only when not running, or stopped.
     */
    private void toggleHolderAnimation(boolean start, SvNewCategoryAdapter.HeadMvViewHolder holder) {
        RecyclerView mRv = holder.recyclerView;
        LinearLayoutManager mLm = (LinearLayoutManager) mRv.getLayoutManager();
        if (null != mLm) {
            int fCompletelyVisiblePos = mLm.findFirstVisibleItemPosition();
            int lCompletelyVisiblePos = mLm.findLastVisibleItemPosition();
            if (lCompletelyVisiblePos >= 0) {
                fCompletelyVisiblePos = (fCompletelyVisiblePos < 0) ? 0 : fCompletelyVisiblePos;
                if (fCompletelyVisiblePos > lCompletelyVisiblePos) {
                    return;
                }
                for (int i = fCompletelyVisiblePos; i <= lCompletelyVisiblePos; i++) {
                    RecyclerView.ViewHolder tHolder = mRv.findViewHolderForAdapterPosition(i);
                    if (tHolder != null) {
                        MvTemplateAdapter.MvTemplateViewHolder mt = (MvTemplateAdapter.MvTemplateViewHolder) tHolder;
                        SimpleDraweeView cover = mt.itemView.getCoverIv();
                        if (null != cover && null != cover.getController()) {
                            Animatable animatable = cover.getController().getAnimatable();
                            if (null != animatable) {
                                if (start) {
                                    if (!animatable.isRunning()) {
                                        animatable.start();
                                    }
                                } else {
                                    animatable.stop();
                                }
                            }
                        }
                    }
                }
            }
        }

    }


    private View headView;
    private boolean headVisible;

    /**
     * The flag is stored at once, but the header and status bar change only after the pinned
     * header view and tab holder exist. An empty catalog list forces the header hidden, and
     * setUserVisibleHint reads the flag later.
     */
    private void setHeadVisible(boolean show) {
        headVisible = show;
        if (headView != null && headerHolder != null) {
            if (ListUtils.isEmpty(headerHolder.catalogs)) {
                headVisible = false;
            }
            headView.setVisibility(headVisible ? View.VISIBLE : View.INVISIBLE);
            WindowHelper.updateStatusBar(getActivity(), headVisible);
        }
    }


    /**
     * The adapter's tab-bar holder. It stays null until initTabIndicator runs after data with a
     * type-5 item loads, and its catalogs drive both the header and the tab-selection logic.
     */
    SvNewCategoryAdapter.TabBarViewHolder headerHolder;
    private CommonNavigator navigator;
    /**
     * Set by a tab tap and cleared when scrolling goes idle.
     */
    private boolean tabSelectLocked;
    int tabBarHeightPx = ScreenUtils.dip2px(AppGlobal.getApplication(), 73);
    /**
     * Registered on both the in-list navigator and the pinned one. Scrolling either one moves both
     * to the same x and y, keeping the two tab bars aligned; any exception is printed and ignored.
     */
    ObservableHorizontalScrollView.ScrollViewListener scrollListener = new ObservableHorizontalScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
            try {
                if (headerHolder != null && navigator != null) {
                    headerHolder.navigator.scrollView.scrollTo(x, y);
                    navigator.scrollView.scrollTo(x, y);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called at most once per successful build, because onPageLoaded calls it only while
     * headerHolder is null. If createTabBarHolder returns null, nothing is set up and the next
     * load tries again.
     */
    private void initTabIndicator(View view) {
        headerHolder = adapter.createTabBarHolder((ViewGroup) recyclerView);
        if (headerHolder != null) {
            MagicIndicator magicIndicator = view.findViewById(R.id.mi_layout);
            magicIndicator.setBackgroundColor(Color.parseColor("#ffffff"));
            navigator = new CommonNavigator(view.getContext());
            // The pinned navigator is a new CommonNavigator that shares the holder's
            // navigatorAdapter, so both tab bars show the same tabs.
            navigator.setAdapter(headerHolder.navigatorAdapter);
            magicIndicator.setNavigator(navigator);
            headerHolder.indicatorHelper.attachIndicator(magicIndicator);

            headerHolder.navigator.setScrollViewListener(scrollListener);
            navigator.setScrollViewListener(scrollListener);
            // A tab tap smooth-scrolls the list to the given position, locks automatic tab
            // selection until the scroll settles, and shows the header. An empty catalog update
            // hides the header.
            adapter.setTabClickListener(new SvNewCategoryAdapter.TabClickListener<Integer>() {
                @Override
                public void onSelected(Integer position) {
                    recyclerView.smoothScrollToPosition(position);
                    tabSelectLocked = true;
                    setHeadVisible(true);
                }

                @Override
                public void onCatalogsUpdated(List<CatalogEntity> catalogs) {
                    if (ListUtils.isEmpty(catalogs)) {
                        setHeadVisible(false);
                    }
                }
            });

        }
    }

    private void showGuide() {
        // Acts only when the guide has not been shown. With guideState at 16, the guide is marked
        // shown as soon as type-2 items exist, before any target is looked up.
        if (!GuideManager.hasShownGuide()) {

            if (guideState == 16) {
                int guideItemIndex = 0;
                final int clickGuideItemIndex;
                // The unchecked cast to List of AreaInfo is used only for its size.
                List<AreaInfo> mvTemplatelist = (List<AreaInfo>) adapter.getItemsOfType(2);
                if (mvTemplatelist != null && mvTemplatelist.size() > 0) {
                    Logger2.log("mvTemplatelist: " + mvTemplatelist.size());
                    if (mvTemplatelist.size() > 0) {
                        GuideManager.markGuideShown();
                    }
                }
                //查找第一个卡点
                int size = adapter.getItemCount();
                // Finds the adapter position of the first BeatEntity item. When there is none, the
                // index stays 0.
                for (int i = 0; i < size; i++) {
                    ISvNewCategory temp = adapter.getCategoryItem(i);
                    if (null != temp && temp instanceof BeatEntity) {
                        guideItemIndex = i;
                        break;
                    }
                }
                Logger2.log("guideItemIndex: " + guideItemIndex);
                clickGuideItemIndex = guideItemIndex;
                // The index is passed to getChildAt, so it addresses the RecyclerView's current
                // children. No guide shows when that child, its cover layout or the activity is
                // missing.
                View itemView = recyclerView.getChildAt(clickGuideItemIndex);

                if (null != itemView) {
                    View view = itemView.findViewById(R.id.dk_category_day_mv_cover_photo_layout);
                    if (view != null && activity != null) {
                        // Acting on the guide opens the same item index that the guide pointed at.
                        GuideManager.showNewUserGuide(activity, view, new GuideManager.GuideListener() {
                            @Override
                            public void onAction() {
                                openItem(clickGuideItemIndex);
                            }
                        });
                        return;
                    }
                }

            } else {
                GuideManager.markGuideShown();
            }
        }
    }

    /**
     * Casts to BeatEntity and opens it with the same arguments as a type-1 card click, but sends
     * no click statistic.
     */
    private void openItem(int position) {
        ISvNewCategory item = adapter.getCategoryItem(position);
        if (item != null) {
            BeatEntity selectEntity = (BeatEntity) item;
            PageRouter.openBeatEntity(getContext(), selectEntity, 2, "6");
        }
    }

    /**
     * Only stores the state; it takes effect the next time showGuide runs after a load.
     */
    public void onEventMainThread(MainTabSelectEvent e) {
        guideState = e.guideViewState;
    }

    /**
     * Adds to the base paging delegate the last loaded page, whether that page had a next page,
     * and whether any request has completed. onRefresh and loadIfVisible read these values.
     */
    private class PageLoader extends AbsPageDelegate {
        /**
         * Starts at the delegate's first page index and afterwards holds the page of the last
         * successful load.
         */
        private int loadedPage;
        /**
         * Set to true by every callback: success, network error and failure. Nothing here resets
         * it, so after the first completion loadIfVisible always hides the loading view.
         */
        private boolean loadFinished;
        private boolean loadedHasNextPage;

        public PageLoader(Activity activity) {
            super(activity, 100);
            loadedPage = getFirstPageIndex();//初始用这个就行了
        }

        @Override
        public boolean isContentEmpty() {
            return adapter == null || adapter.getItemCount() == 0;
        }

        @Override
        protected void onNoMorePages(boolean shouldUpdateCache) {
            super.onNoMorePages(shouldUpdateCache);
        }

        @Override
        protected void showContent() {
            super.showContent();
        }

        @Override
        protected void onRefresh() {
            refreshing = true;
            // Once a next page is known, a refresh resumes from the stored page instead of
            // starting over. loadedHasNextPage is set only in onPageLoaded, and the call in requestPage
            // passes false.
            if(loadedHasNextPage) {
                setCurrentPage(loadedPage);
                loadNextPage(true);
            }else {
                super.onRefresh();
            }
        }

        @Override
        protected void onPrepareRefresh() {
            super.onPrepareRefresh();
            setHeadVisible(false);
        }

        /**
         * 负责数据的更新
         */
        @Override
        protected void requestPage(PageRequest page) {
            // Each request builds a new protocol object. Every callback hides the loading view and
            // marks loading as finished.
            final PagedProtocol getData = new CategoryPageProtocol(getActivity());
            getData.request(page.isRefresh(), page.getPage(), page.getPageSize(), new BaseProtocol.ProtocolCallback() {
                @Override
                public void onSuccess(String result) {
                    JSONObject jsonObject = null;
                    try {
                        // A body that is not valid JSON is routed to onFail with a null code, so
                        // no network toast appears for it.
                        jsonObject = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFail(null, e.getMessage());
                        return;
                    }
                    SvNewCategoryEntity datetimeEntityList = SvNewCategoryEntity.parse(jsonObject);
                    if (pageLoader != null) {
                        pageLoader.getLoadingView().hideLoading();
                    }
                    // If the body is not valid JSON, the request is handled as a failure instead.
                    // hasNextPage is passed as false, so the count given to the base
                    // onPageLoaded is 0.
                    PageLoader.this.onPageLoaded(false, datetimeEntityList, isFromCache(), getLastUpdateTime(), page);
                    loadFinished = true;
                }

                @Override
                public void onNetworkError() {
                    if (pageLoader != null) {
                        pageLoader.getLoadingView().hideLoading();
                    }
                    PageLoader.this.showNetworkError();
                    loadFinished = true;
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    if (pageLoader != null) {
                        pageLoader.getLoadingView().hideLoading();
                    }
                    PageLoader.this.onPageFailed(errorCode, errorMessage, isFromCache(), page);
                    loadFinished = true;
                    // The network toast shows only when a non-null error code is classed as a
                    // network error.
                    if (errorCode != null && BaseProtocol.isNetworkError(errorCode)) {
                        ToastUtils2.makeTextToast(SvNewCategoryPage.this.getContext(), "网络异常");
                    }
                }
            });
            if (refreshing) {
            }
        }

        public void onPageLoaded(boolean hasNextPage, SvNewCategoryEntity page,
                                 boolean isFromCache, long lastUpdateTime, PageRequest request) {
            // All of this is skipped when the activity is no longer valid, including the base
            // paging update.
            if (!isActivityInvalid()) {
                loadedPage = request.getPage();
                loadedHasNextPage = hasNextPage;
                if (adapter != null) {
                    adapter.setData(page);
                    // The pinned tab indicator is built only when a type-5 item sits after
                    // position 0.
                    if (adapter.getFirstPositionOfType(5) > 0) {
                        if (headerHolder == null) {
                            initTabIndicator(rootView);
                        }
                    }
                    // After 500 ms, exposure is reported, covers start and the guide check runs,
                    // giving the new rows time to be laid out.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportExposure();
                            toggleCoverAnimation(true);
                            //延时展示引导
                            showGuide();
                        }
                    }, 500);
                }
                // Example: with hasNextPage true and a page size of 100, the base receives 100;
                // otherwise it receives 0.
                onPageLoaded(hasNextPage ? getPageSize() : 0, isFromCache, lastUpdateTime);
            }
        }

        /**
         * A network error clears the list only when a refresh failed; it then ends the loading
         * state and shows a toast.
         */
        private void showNetworkError() {
            if (!isActivityInvalid()) {
                if (refreshing) {
                    // The cast selects the SvNewCategoryEntity overload of setData for the null
                    // argument.
                    adapter.setData((SvNewCategoryEntity) null);
                }
                finishLoadingState();
                ToastUtils2.makeTextToast(SvNewCategoryPage.this.getContext(), "网络异常");
            }
        }

        /**
         * Clears the list only when a refresh failed, sets the failure text on the loading view,
         * then hands the error to the base class.
         */
        private void onPageFailed(Integer errorCode, String errorMessage, boolean isFromCache, PageRequest page) {
            if (!isActivityInvalid()) {
                if (refreshing) {
                    adapter.setData((SvNewCategoryEntity) null);
                }
                getLoadingView().setErrorText(getActivity().getString(R.string.fx_common_loading_fail));
                onLoadFailed(isFromCache, errorCode, errorMessage);
            }
        }

    }
}
