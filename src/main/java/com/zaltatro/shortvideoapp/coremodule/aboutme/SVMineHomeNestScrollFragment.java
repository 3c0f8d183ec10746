/*
 * Hosts a page made of a header and a sticky tab bar over a ViewPager of three sub-fragments, with
 * pull-to-refresh and a title bar that fades in as the header scrolls away. pageType, read from
 * the arguments in onCreate, decides where the viewed id comes from: type 1 reads it from
 * UserSession, types 2 and 3 read the author of the player's current opus through a FacadeHost
 * context, and other types keep the argument value. lazyInit does the first load only once the
 * fragment is visible, building the pager through tryLazyInit and asking MineHomePresenterImpl to
 * load; later calls go through loadKugouData, which pushes the id to the presenter and restarts
 * every sub-fragment. The presenter answers through onHomeEntityLoaded, which fills the tab counts
 * and the title. StickyNavLayout scroll callbacks set the title alpha and switch pull-to-refresh
 * on and off.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.fanxing.badge.manager.BadgeManager;
import com.zaltatro.fanxing.common.widget.LazyFragmentPagerAdapter;
import com.zaltatro.fanxing.common.widget.RedPointEventCountView;
import com.zaltatro.fanxing.common.widget.SwipeViewPage;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.ptr.PtrClassicFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrHandlerAdapter;
import com.zaltatro.fanxing.modul.setting.ui.SettingMainActivity;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.widget.StickyNavLayout;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;
import com.zaltatro.shortvideoapp.common.presenter.Presenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenter.MineHomeContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenter.MineHomePresenterImpl;
import com.zaltatro.shortvideoapp.coremodule.aboutme.reply.SVMineHeaderDelegate;
import com.zaltatro.shortvideoapp.coremodule.aboutme.reply.ShareDialog;
import com.zaltatro.shortvideoapp.coremodule.aboutme.reply.UserActionMenu;
import com.zaltatro.shortvideoapp.module.msgcenter.manager.MsgCenterManager;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SvMsgActivity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 新版交互的个人主页容器，具有Header和下面多个Tab组成VeiwPager
 */
public class SVMineHomeNestScrollFragment extends DelegateFragment implements LazyFragmentPagerAdapter.LazyPageListener, SwipeViewPage.SwipeListener, StickyNavLayout.ScrollListener, MineHomeContract.HomeEntityCallback {
    /**
     * Created when the class loads and shared by every instance of this fragment; its only use
     * here is the delayed re-measure of the header after a pull-to-refresh.
     */
    private static Handler sHandler = new Handler();
    private StickyNavLayout stickyNavLayout;
    private SVMineHeaderDelegate headerPresenter;
    private TopBarDelegate titleBar;
    private View headerView;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    private View aboutMeImage;
    /**
     * Set to true on the first visible lazyInit and never reset, so it splits the first load from
     * later reloads; refreshData only reloads once it is set.
     */
    private boolean dataLoaded = false;
    /**
     * 当前被查看的用户id，可能是自己的酷狗Id也可能是别人的id
     */
    private long kugouId;
    /**
     * Stays 1 when there are no arguments. Type 1 uses the session id and reserves a bottom
     * margin, types 2 and 3 follow the player through the facade, type 4 finishes the activity on
     * back, and any other value keeps the argument id.
     */
    private int pageType = 1;
    /**
     * Set by applyTranslation once the scroll reaches the cover image height; onHomeEntityLoaded
     * writes the nickname into the title only while it is true.
     */
    boolean titleVisible = false;
    private MineHomePresenterImpl dataManager;
    /**
     * 当前被查看的用户是否是自己
     */
    private boolean isSelfPage;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Keyed by tab position and filled by the tab provider in tryLazyInit, so it stays null until
     * SmartTabLayout builds its tab views; every reader checks for null.
     */
    private SparseArray<TabItemHolder> tabItems;
    private SubFragmentPagerAdapter pagerAdapter;

    /**
     * One white drawable reused for the title bar; applyTranslation changes only its alpha.
     */
    private ColorDrawable titleBackground = new ColorDrawable(0xffffffff);
    private Facade facade;
    private PlayerCacheService playerModel;
    private ShareDialog sharePanel;
    private UserActionMenu morePanel;

    /**
     * Builds the bundle onCreate reads; the same bundle is handed to the presenter and to each
     * sub-fragment, and lazyInit may overwrite KEY_KG_ID in it.
     */
    public static Bundle getPageArgs(long kgId, int pageType) {
        Bundle args = new Bundle();
        args.putLong("KEY_KG_ID", kgId);
        args.putInt("KEY_SHOW_PAGE_IN_TYPE", pageType);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initPresenters, which registers the delegates through addDelegate.
        ensureDelegateManager();

        Bundle args = getArguments();
        if (args != null) {
            pageType = args.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);
            // Keeps -1 when the key is absent; for type 1 resolvePageSource replaces it with the
            // session id.
            kugouId = args.getLong("KEY_KG_ID", -1);
        }
        // Must follow the argument read, because it branches on pageType and may overwrite
        // kugouId; initPresenters then builds the presenter from the same arguments.
        resolvePageSource();
        initPresenters();
    }

    /**
     * For types 2 and 3 the player link is made only when the context is a FacadeHost; otherwise
     * facade and playerModel stay null, so refreshData, bindHeaderEntity and the back handler skip
     * their player work.
     */
    private void resolvePageSource() {
        if (pageType == 2 || pageType == 3) {
            if (getContext() instanceof FacadeHost) {
                FacadeHost facadeHost = (FacadeHost) getContext();
                facade = facadeHost.getFacade();
                playerModel = facade.getService(PlayerCacheService.class);
                // The handler is unregistered by its class in onDestroy, so the facade does not
                // keep calling into a destroyed fragment.
                facadeHost.getFacade().registerPresenter(new FacadeEventHandler(facade));
            }
        } else if (pageType == 1) {
            kugouId = UserSession.getKugouId();
        }
    }

    interface FacadeEventListener extends Presenter {
    }

    /**
     * 处理播放器内的事件
     */
    class FacadeEventHandler extends BasePresenter implements FacadeEventListener {

        public FacadeEventHandler(Facade facade) {
            super(facade);
        }

        @Override
        public void onEvent(int eventId, Bundle data) {
            switch (eventId) {
                case 103:
                    if (viewPager != null && viewPager.getCurrentItem() != 0) {
                        viewPager.setCurrentItem(0);
                    }
                    reloadData(getUserVisibleHint());
                    break;
                case 112:
                    refreshData(true, getUserVisibleHint());
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onDestroy() {
        // facade is null for types other than 2 and 3, or when the context was not a FacadeHost.
        if (facade != null) {
            facade.unregisterPresenter(FacadeEventHandler.class);
        }
        super.onDestroy();
    }

    /**
     * The order matters: the presenter is built on the header delegate, morePanel acts through the
     * presenter, and updateSelfState reads the presenter's self mode, so it runs last.
     */
    private void initPresenters() {
        headerPresenter = new SVMineHeaderDelegate(getActivity());
        headerPresenter.setHeaderListener(this);

        sharePanel = new ShareDialog(getActivity());
        morePanel = new UserActionMenu(getActivity());

        addDelegate(morePanel);
        addDelegate(headerPresenter);
        addDelegate(sharePanel);
        Bundle bundle = getArguments();
        // The presenter receives the header delegate and the raw arguments; later ids reach it
        // through updateArguments.
        dataManager = new MineHomePresenterImpl(headerPresenter, bundle);
        morePanel.setPresenter(dataManager);
        // Runs before the view exists, so titleBar is still null here and only isSelfPage is set;
        // initTitleBar applies the actions later.
        updateSelfState();
    }

    @Override
    protected boolean isPrimaryDelegateAuto() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_mine_home_nest_scroll_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stickyNavLayout = (StickyNavLayout) view.findViewById(R.id.sv_sticky_layout);
        headerView = findView(view, R.id.sv_header);
        aboutMeImage = findView(view, R.id.sv_about_me_image);
        viewPager = (ViewPager) findView(view, R.id.sv_view_pager);
        tabLayout = (SmartTabLayout) findView(view, R.id.sv_tab);
        refreshLayout = (PtrClassicFrameLayout) findView(view, R.id.fx_common_pulltorefresh_layout);
        stickyNavLayout.setScrollListener(this);

        //自己的个人中心需要给按钮留出50像素的空间来
        if (pageType == 1) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) stickyNavLayout.getLayoutParams();
            // dp2px turns 50 dp into pixels, for example 150 px at density 3.0; tryLazyInit
            // subtracts the same amount from the sub-fragment offset for type 1.
            layoutParams.setMargins(0, 0, 0, ScreenUtils.dp2px(getContext(), 50));
        }

        // initTitleBar needs the primary delegate, bindHeaderEntity fills the header from the
        // player's current opus before any loaded data, and lazyInit then loads only if the page
        // is visible.
        initTitleBar();
        bindHeaderEntity();
        lazyInit();

        if (viewPager instanceof SwipeViewPage) {
            SwipeViewPage swipeViewPage = (SwipeViewPage) viewPager;
            swipeViewPage.setSwipeListener(this);
        }

        refreshLayout.setPtrHandler(new PtrHandlerAdapter() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Refresh turns itself off first, since only onTopScroll turns it back on; it
                // reruns lazyInit, completes at once, and re-measures the header one second later
                // so the sticky offset follows a header whose size may have changed.
                refreshLayout.setRefreshEnable(false);
                lazyInit();
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        stickyNavLayout.updateTopViewHeight();
                    }
                };
                sHandler.removeCallbacks(task);
                sHandler.postDelayed(task, 1000);
                refreshLayout.refreshComplete();
            }
        });
        // Starts disabled; onTopScroll enables it and onScrollChanged disables it as soon as the
        // layout is scrolled.
        refreshLayout.setRefreshEnable(false);
    }

    private void initTitleBar() {
        // getPrimaryDelegate may return null; then nothing in this method or in updateTitleActions
        // touches the bar.
        titleBar = getPrimaryDelegate();
        if (titleBar != null) {
            titleBar.setBackgroundColorRes(R.color.dk_transparent);
            titleBar.setTopBarVisibility(View.GONE);
            titleBar.setBackIcon(R.drawable.sv_new_back_iv);
            if (pageType == 1) {
                titleBar.setTopBarVisibility(View.VISIBLE);
            } else {
                titleBar.setTopBarVisibility(View.VISIBLE);
                // Only pages other than type 1 get a back handler: type 4 closes the activity,
                // type 2 dispatches event 504 with extra 1 and type 3 event 114 with extra 0 to
                // the facade host; any other type gets a handler that does nothing.
                titleBar.setOnBackClickListener(new TopBarDelegate.OnBackClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (pageType == 4) {
                            getActivity().finish();
                        } else if (pageType == 2) {
                            if (facade != null) {
                                Bundle args = new Bundle();
                                args.putInt("extra_key_int", 1);
                                facade.getHost().dispatchEvent(504, args);
                            }
                        } else if (pageType == 3) {
                            if(facade!=null){
                                Bundle args = new Bundle();
                                args.putInt("extra_key_int", 0);
                                facade.getHost().dispatchEvent(114, args);
                            }
                        }
                    }
                });
            }
            updateTitleActions();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login the header opened (1002): the page loads the session's user again (lazyInit's
        // reload) before the header replays the tap that asked for the login.
        if (requestCode == 1002) {
            lazyInit();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on resume only after the first load, which comes from setUserVisibleHint or
        // onViewCreated; the display event carries the presenter's self-mode flag.
        if (getUserVisibleHint() && dataLoaded) {
            lazyInit();
            StatisticsReporter.reportEvent("dk_mine_display", "" + dataManager.getSelfModeFlag(), StatisticsParams.create());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug("SVMineHomeNestScrollFragment", "setUserVisibleHint: " + isVisibleToUser);
        // Skipped until the view flag is set, since lazyInit touches the pager and the sticky
        // layout.
        if (isViewCreated && isVisibleToUser) {
            lazyInit();
        }

        // Forwards the hint to each sub-fragment, whose own visibility the pager does not update
        // when only this fragment changes.
        if (isViewCreated && pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof SVMineSubNestScrollFragment) {
                    ((SVMineSubNestScrollFragment) fragment).onFocusChanged(isVisibleToUser);
                    ((SVMineSubNestScrollFragment) fragment).setUserVisibleHint(isVisibleToUser);
                }
            }
        }
        // The badge manager is told visible exactly when this page is hidden; saveOpusDate runs
        // each time the page becomes visible.
        BadgeManager.getInstance().setVisible(!getUserVisibleHint());
        if (isVisibleToUser) {
            BadgeManager.getInstance().saveOpusDate();
        }
    }

    @Override
    protected void lazyInit() {
        // Does nothing while hidden. The first visible call resolves kugouId, builds the pager and
        // starts the presenter's load; every later call reloads by page type and then pulls
        // offline messages for the logged-in user.
        if (getUserVisibleHint()) {
            if (!dataLoaded) {
                dataLoaded = true;
                if (pageType == 2 || pageType == 3) {
                    //和播放器通信
                    if(playerModel != null){
                        OpusInfo opusInfo = playerModel.getCurrentOpus();
                        // No current opus gives id 0, which loadKugouData later uses to lock
                        // sticky scrolling.
                        kugouId = opusInfo == null ? 0 : opusInfo.getKugou_id();
                        //重新设置头部信息
                        bindHeaderEntity();
                        Bundle arguments = getArguments();
                        if(arguments != null){
                            // Stores the player's id in the fragment arguments, which tryLazyInit
                            // passes to each sub-fragment right after.
                            arguments.putLong("KEY_KG_ID", kugouId);
                        }
                    }
                } else if (pageType == 1) {
                    kugouId = UserSession.getKugouId();
                }
                tryLazyInit();
                if (dataManager != null) {
                    dataManager.updateArguments(kugouId, pageType);
                    dataManager.loadHomeData();
                }
            } else {
                if (pageType == 1) {
                    // Type 1 always reloads with the session id, so a login or logout between
                    // calls is picked up.
                    loadKugouData(UserSession.getKugouId(), true);
                } else if(pageType == 3 || pageType == 2) {
                    // Types 2 and 3 go through refreshData without the id check, so they reload
                    // even when the author is unchanged.
                    reloadData(getUserVisibleHint());
                }else {
                    loadKugouData(kugouId,true);
                }

                MsgCenterManager.pullOfflineMessages(UserSession.getKugouId());
            }

        }

    }

    /**
     * Copies the current opus author into a SVMineHomeEntity so the header shows these fields
     * before the full load; star_status becomes 1 only when the source is exactly 1, else 0.
     * Without a player or presenter only the share image is cleared, and with no current opus the
     * method returns before even that.
     */
    private void bindHeaderEntity() {
        if(playerModel != null && dataManager != null){
            OpusInfo opusInfo = playerModel.getCurrentOpus();
            if(opusInfo == null)return;
            SVMineHomeEntity opus = new SVMineHomeEntity();
            opus.kugou_id = opusInfo.getKugou_id();
            opus.img = opusInfo.getImg();
            opus.user_id = opusInfo.getUser_id();
            opus.nick_name = opusInfo.getNick_name();
            opus.star_status = opusInfo.getStar_status() == 1 ? 1 : 0;
            opus.kugou_status = opusInfo.getKugou_status();
            opus.tme_status = opusInfo.getTme_status();
            opus.super_status = opusInfo.getSuper_status();
            dataManager.updateHomeEntity(opus);
        }
        if(sharePanel !=null){
            sharePanel.clearShareImage();
        }

    }

    /**
     * Builds the three sub-fragments once; later calls rebind the same adapter and install the tab
     * listeners again. Each sub-fragment gets the screen height minus the sticky top offset, minus
     * 50 dp more for type 1: a 1920 px screen, 300 px top and 150 px margin give 1470.
     */
    protected void tryLazyInit() {
        if (pagerAdapter == null) {
            List<SVMineSubNestScrollFragment> subFragments = new ArrayList<>();
            int topHeight = stickyNavLayout.getTopOffsetHeight();
            int offset = ScreenUtils.getScreenHeight(getActivity()) - topHeight;
            if(pageType == 1){
                offset = offset - ScreenUtils.dp2px(getActivity(),50);
            }
            // A zero height means the layout is not measured yet; the posted task recomputes the
            // offset after layout and pushes it to each sub-fragment, unless the activity is gone
            // or finishing.
            if (topHeight == 0) {
                //高度尚未测量出来时，等布局完成后重新计算偏移量
                stickyNavLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() ==null || getActivity().isFinishing())return;
                        int offset = ScreenUtils.getScreenHeight(getActivity()) - stickyNavLayout.getTopOffsetHeight();
                        if(pageType == 1){
                            offset = offset - ScreenUtils.dp2px(getActivity(),50);
                        }
                        setSubFragmentOffset(offset);
                    }
                });
            }
            SVOpusListNestScrollFragment opusListNestScrollFragment = SVOpusListNestScrollFragment.newInstance(0, offset, getArguments());
            SVMontageOpusListNestScrollFragment montageOpusListNestScrollFragment = SVMontageOpusListNestScrollFragment.newInstance(1, offset, getArguments());
            SVFavoriteListNestScrollFragment favoriteListNestScrollFragment = SVFavoriteListNestScrollFragment.newInstance(2, offset, getArguments());
            subFragments.add(opusListNestScrollFragment);
            subFragments.add(montageOpusListNestScrollFragment);
            subFragments.add(favoriteListNestScrollFragment);
            pagerAdapter = new SubFragmentPagerAdapter(getChildFragmentManager(), subFragments);
            //默认显示的第一个
            pagerAdapter.fragments.get(0).onUserVisibleChanged(true);
        }
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps all three pages attached while switching tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        // Marks only the selected tab and sub-fragment as visible, allows the activity's slide
        // gesture only on the first tab, and reports selections of tab 1 and tab 2 with the
        // self-mode flag.
        tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                List<SVMineSubNestScrollFragment> mSubFragments = pagerAdapter.fragments;
                if (tabItems != null) {
                    int size = tabItems.size();
                    for (int i = 0; i < size; i++) {
                        tabItems.valueAt(i).setSelectedState(i == position);
                        // Tab holders and sub-fragments share one index, so holder i and fragment
                        // i always change state together.
                        mSubFragments.get(i).onUserVisibleChanged(i == position);
                    }
                }

                Activity activity = getActivity();
                if (activity instanceof AbsSlideFragmentActivity) {
                    AbsSlideFragmentActivity slideFragmentActivity = (AbsSlideFragmentActivity) activity;
                    slideFragmentActivity.setSlidingEnabled(position == 0);

                }

                if(position == 1){
                    SVMineHomeEntity homeEntity = dataManager.getHomeEntity();
                    if (homeEntity != null) {
                        StatisticsReporter.reportEvent("dk_mine_montage_click_success",""+dataManager.getSelfModeFlag(), homeEntity.opus);
                    }
                }

                if(position == 2){
                    StatisticsReporter.reportEvent("dk_mine_like_click_success",""+dataManager.getSelfModeFlag());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                // Called once per tab when setViewPager runs; each holder is stored at its
                // position so onHomeEntityLoaded can fill the counts by index.
                if (tabItems == null) {
                    tabItems = new SparseArray<TabItemHolder>();
                }
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.sv_mine_tab_item_layout, container, false);
                TabItemHolder tabItem = new TabItemHolder(itemView);
                tabItem.titleView.setText(adapter.getPageTitle(position));
                tabItem.setSelectedState(position == viewPager.getCurrentItem());
                tabItems.put(position, tabItem);
                return tabItem.getItemView();
            }
        });
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
            }
        });
        // Comes last because attaching the pager is what makes SmartTabLayout create the tab views
        // with the provider and listener set above.
        tabLayout.setViewPager(viewPager);


    }

    /**
     * Does nothing before the pager exists; otherwise each sub-fragment gets the same offset.
     */
    public void setSubFragmentOffset(int offset) {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof SVMineSubNestScrollFragment) {
                    SVMineSubNestScrollFragment subNestScrollFragment = (SVMineSubNestScrollFragment) fragment;
                    subNestScrollFragment.setOffset(offset);
                }
            }
        }
    }

    @Override
    public void onShow() {
        Logger.debug("SVMineHomeNestScrollFragment", "onLoginSuccess: ");
        // Scrolls back to the top and rebuilds the title actions from the current self and login
        // state.
        resetScroll();
        updateTitleActions();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        resetScroll();
        updateTitleActions();
        // Besides the reset, shows the header's login mask when the presenter is in self mode, and
        // clears the title for type 1.
        if (headerPresenter != null) {
            if (dataManager != null && dataManager.isSelfMode()) {
                headerPresenter.showLoginMask();
            }
        }

        if(pageType == 1){
            titleBar.setTitle("");
        }
    }

    private void resetScroll() {
        if (stickyNavLayout != null) {
            stickyNavLayout.scrollTo(0, 0);
        }
    }

    /**
     * Id 0 disables sticky scrolling. The presenter gets the new id before updateSelfState reads
     * its self mode, then loads the header data, and every sub-fragment restarts with the
     * presenter's arguments and the given loadData flag.
     */
    private void loadKugouData(long kugouId, boolean loadData) {
        if (dataManager != null) {
            stickyNavLayout.setCanScroll(kugouId != 0);
            dataManager.updateArguments(kugouId, pageType);
            updateSelfState();
            dataManager.loadHomeData();
            if (pagerAdapter != null) {
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = pagerAdapter.getItem(i);
                    if (fragment instanceof SVMineSubNestScrollFragment) {
                        SVMineSubNestScrollFragment subNestScrollFragment = (SVMineSubNestScrollFragment) fragment;
                        subNestScrollFragment.startLoad(dataManager.getArguments(), loadData);
                    }
                }
            }
        }
    }

    private void updateSelfState() {
        // Rebuilds the title actions, including a new red point view, only when self mode actually
        // flips.
        if (isSelfPage != dataManager.isSelfMode()) {
            isSelfPage = dataManager.isSelfMode();
            updateTitleActions();
        }
    }

    /**
     * Self page: settings in the third slot, and when logged in, messages in the first and share
     * in the second, otherwise both hidden. Another user: share in the first slot, and a more menu
     * in the second only when logged in and the id differs from the session's.
     */
    private void updateTitleActions() {
        if (titleBar != null) {
            if (isSelfPage) {
                //如果本人登陆了就实现动作栏，否则销毁
                titleBar.setThirdAction(R.drawable.dk_me_icon_seting_40x40, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ClickGuard.isFastClick()) {
                            // Passes whether this is the type-1 page to the settings screen.
                            SettingMainActivity.start(getActivity(), pageType == 1);
                        }
                    }
                });
                if (UserSession.isLoggedIn()) {
                    final RedPointEventCountView redPointEventCountView = new RedPointEventCountView(getContext());
                    titleBar.addRedPoint(redPointEventCountView);
                    titleBar.setFirstAction(R.drawable.dk_me_icon_msg_40x40, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping messages marks the red point on the view added just above
                            // before opening the message screen.
                            redPointEventCountView.setRedPoint(true);
                            startActivity(new Intent(getContext(), SvMsgActivity.class));
                        }
                    });

                    titleBar.setSecondAction(R.drawable.dk_me_icon_share_40x40, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onShareClick();

                        }
                    });

                } else {
                    titleBar.setFirstActionVisibility(View.GONE);
                    titleBar.setSecondActionVisibility(View.GONE);
                }
            } else {
                if (UserSession.isLoggedIn() && UserSession.getKugouId() != kugouId) {
                    //查看别人的面板
                    titleBar.setSecondAction(R.drawable.dk_me_icon_more_40x40, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            morePanel.toggleSupportMenu();
                        }
                    });
                    // The menu is pointed at the viewed user each time the actions are rebuilt, so
                    // it follows id changes made through updateSelfState.
                    morePanel.setTargetUser(kugouId);

                } else {
                    titleBar.setSecondActionVisibility(View.GONE);
                }
                titleBar.setFirstAction(R.drawable.dk_me_icon_share_40x40, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShareClick();


                    }
                });

            }
        }
    }

    private void onShareClick() {
        // Shows the panel with the loaded entity and self flag only after the presenter reports
        // loaded, otherwise a short toast; the click is counted either way, split by self page.
        if (sharePanel != null) {
            if(dataManager.isLoaded()){
                SVMineHomeEntity opus = dataManager.getHomeEntity();
                sharePanel.show(opus,isSelfPage);
                sharePanel.show();
            }else{
                ToastUtils2.makeTextToastWithDuration(activity,"分享信息获取失败，请重试",1);
            }
            if(isSelfPage){
                StatisticsReporter.onEvent("dk_mine_home_share_click");
            }else{
                StatisticsReporter.onEvent("dk_guest_home_share_click");
            }

        }
    }

    @Override
    public void onHomeEntityLoaded(SVMineHomeEntity opus) {
        // Fills the counts under tabs 0, 1 and 2 from opus, lvs and favorite; a null entity sets
        // all three to empty strings, and tabs not yet created are skipped.
        if (tabItems != null) {
            String opusNum = "";
            String opusVideoNum = "";
            String likeNum = "";
            if (opus != null) {
                opusNum = StringUtils.nullToEmpty(opus.opus);
                opusVideoNum = StringUtils.nullToEmpty(opus.lvs);
                likeNum = opus.favorite;
            }
            TabItemHolder opusTabItem = tabItems.get(0);
            if (opusTabItem != null) {
                opusTabItem.tipsView.setText(opusNum);
            }
            TabItemHolder montageOpusTabItem = tabItems.get(1);
            if (montageOpusTabItem != null) {
                montageOpusTabItem.tipsView.setText(opusVideoNum);
            }
            TabItemHolder likesTabItem = tabItems.get(2);
            if (likesTabItem != null) {
                likesTabItem.tipsView.setText(likeNum);
            }
        }
        if (titleBar != null && opus != null) {
            // The nickname goes into the title only while the title is showing; an empty name
            // gives an empty title.
            if (titleVisible) {
                String name = "";
                if (!TextUtils.isEmpty(opus.nick_name)) {
                    name = opus.nick_name;
                }
                titleBar.setTitle(name);
            }
        }
    }

    @Override
    public void onScrollChanged(int l, int t) {
        // t is the sticky layout's vertical scroll; the header's screen location is only logged.
        Logger.debug("SVMineHomeNestScrollFragment", "scrollTo() called with: x = [" + l + "], y = [" + t + "],getTopViewHeight=" + stickyNavLayout.getTopViewHeight() + ",top=" + stickyNavLayout.getTop());
        int[] location = new int[2];
        headerView.getLocationOnScreen(location);
        Logger.debug("SVMineHomeNestScrollFragment", "scrollTo:" + Arrays.toString(location));
        applyTranslation(t);
        // Any scroll away from the top turns pull-to-refresh off, so the pull gesture only works
        // at the top.
        if (t > 0) {
            refreshLayout.setRefreshEnable(false);
        }
    }

    @Override
    public void onTopScroll(int dy) {
        // Turns pull-to-refresh on when the layout reports a pull at its top.
        refreshLayout.setRefreshEnable(true);
        Logger.debug("SVMineHomeNestScrollFragment", "onTopSlideDownStart() called with: dy = [" + dy + "]");
    }

    @Override
    public void onScrollStop() {
        Logger.debug("SVMineHomeNestScrollFragment", "onTopSlideDownEnd() called");
    }

    private void applyTranslation(float translationY) {
        // Alpha rises linearly over the cover image height: with a 400 px image, t = 100 gives 100
        // / 400 * 255 = 63 after truncation. At 400 or more the bar is opaque, shows the nickname
        // and becomes clickable; zero or negative scroll keeps it transparent.
        titleVisible = translationY >= aboutMeImage.getHeight();
        int alpha = (int) (translationY / aboutMeImage.getHeight() * 255);
        if (translationY <= 0) {
            titleBackground.setAlpha(0);
        } else {
            titleBackground.setAlpha(titleVisible ? 255 : alpha);
        }

        titleBar.setBackgroundDrawable(titleBackground);

        titleBar.setTitle(titleVisible ? headerPresenter.getNickName() : "");
        titleBar.getTopBar().setClickable(titleVisible);
    }

    /**
     * The swipe pager asks these: left is allowed off the first tab, right off the last, and
     * neither before the pager exists.
     */
    @Override
    public boolean canScrollLeft() {
        return pagerAdapter != null && viewPager.getCurrentItem() != 0;
    }

    @Override
    public boolean canScrollRight() {
        return pagerAdapter != null && viewPager.getCurrentItem() != (pagerAdapter.getCount() - 1);
    }

    /**
     * Keeps the given fragment instances in a public list, so getItem returns the same objects
     * each time and the host can reach each one by index.
     */
    public static class SubFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public List<SVMineSubNestScrollFragment> fragments;

        public SubFragmentPagerAdapter(FragmentManager fm, List<SVMineSubNestScrollFragment> subFragments) {
            super(fm);
            fragments = subFragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title comes from the sub-fragment itself, so the order of the list sets the
            // order of the titles.
            SVMineSubNestScrollFragment subNestScrollFragment = fragments.get(position);
            return subNestScrollFragment.getTabTitle();
        }
    }

    static class TabItemHolder {
        View itemView;
        TextView titleView;
        TextView tipsView;
        View indicatorView;

        public TabItemHolder(View itemView) {
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tab_title_tv);
            tipsView = (TextView) itemView.findViewById(R.id.tab_tips_tv);
            indicatorView = itemView.findViewById(R.id.tab_indicator);
        }

        /**
         * Selected shows the indicator with a bold dark title; unselected hides it with a normal
         * grey title. The count text stays grey in both states.
         */
        public void setSelectedState(boolean selected) {
            itemView.setSelected(selected);
            indicatorView.setVisibility(selected ? View.VISIBLE : View.GONE);
            titleView.setTypeface(Typeface.DEFAULT, selected ? Typeface.BOLD : Typeface.NORMAL);
            titleView.setTextColor(selected ? 0xff1f1f1f : 0xff999999);
            tipsView.setTextColor(0xff999999);
        }

        public View getItemView() {
            return itemView;
        }
    }

    public void refreshData(boolean checkKgId, boolean loadData) {
        // Reads the player's current author, or 0 without an opus, and when it differs from
        // kugouId stores it and rebinds the header. Before the first load it stops there; after
        // it, it reloads when checkKgId is false or the id changed, so event 112 with the same
        // author does nothing.
        if(playerModel == null)return;
        OpusInfo opusInfo = playerModel.getCurrentOpus();
        long kugouId = opusInfo == null?0:opusInfo.getKugou_id();
        boolean selfDataChanged = false;
        if(this.kugouId  != kugouId){
            selfDataChanged = true;
        }
        if(selfDataChanged){
            this.kugouId = kugouId;
            bindHeaderEntity();
        }
        if(dataLoaded){
            if(!checkKgId || selfDataChanged){
                loadKugouData(kugouId,loadData);
            }
        }
    }
    public void reloadData(boolean loadData) {
        refreshData(false,loadData);
    }
}
