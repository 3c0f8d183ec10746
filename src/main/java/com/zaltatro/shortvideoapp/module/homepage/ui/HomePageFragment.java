/*
 * Runs the home screen: a bottom tab bar built from the main tab list and a ViewPager whose pages
 * come from the list that ClassifyProvider.removeTabById returns for tab id 5. Tab clicks move the
 * pager and send numbered events through the host's facade. onCreate must run before
 * onViewCreated, because initViews reads the tab lists that onCreate builds. An inner presenter
 * registered with the facade answers state queries from the current page's tab id, and it rethemes
 * or reselects tabs on events 503 and 507. Login and record results return through
 * onActivityResult, and onResume attaches an upload status view when an upload is running.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.badge.manager.BadgeManager;
import com.zaltatro.fanxing.common.widget.LazyFragmentPagerAdapter;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.mainframe.event.MainTabSelectEvent;
import com.zaltatro.fanxing.modul.entrance.SvRecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.controller.impl.UploadViewImpl;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploadManager;
import com.zaltatro.guide.GuideManager;
import com.zaltatro.shortvideo.common.event.ToggleEvent;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;
import com.zaltatro.shortvideoapp.common.presenter.feature.PagerHost;
import com.zaltatro.shortvideoapp.common.presenter.feature.StateProvider;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.classify.ClassifyProvider;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;
import com.zaltatro.shortvideoapp.module.msgcenter.event.MsgCountChangedEvent;
import com.zaltatro.shortvideoapp.module.msgcenter.event.MsgEvent;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;
import com.zaltatro.svmontage.upload.SMUploadManager;
import com.zaltatro.svmontage.upload.SMUploadStatusView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomePageFragment extends BasePagerFragment implements FragmentTabBar.OnMainTabClickListener {
    private FragmentTabBar tabBar;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    /**
     * Weak reference to the root view, captured in onDestroyView so that onCreateView can return
     * the same view while it is still reachable, instead of inflating again.
     */
    private WeakReference<View> cachedView;
    private Facade presenterFacade;
    private PlayerCacheService playerCache;
    private Handler mainHandler;
    /**
     * Backs the pager, while mainTabs backs the tab bar, so each index lookup must use the list of
     * the widget it drives.
     */
    private List<FragTabClassifyEntity> primaryTabs;
    private List<FragTabClassifyEntity> mainTabs;
    private View tabDivider;
    public static String sourceTag = "";
    private boolean pendingRecord = false;
    private SvRecordEntranceHelper recorder;

    private FacadeHost host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler bound to the main looper; onDestroy removes everything still queued on it.
        mainHandler = new Handler(Looper.getMainLooper());
        //app主tab包含
        mainTabs = ClassifyProvider.getMainTabs();
        //首页内tab包含
        primaryTabs = ClassifyProvider.removeTabById(mainTabs, 5);
        //移除发布tab

        //m录制入口封装
        recorder = new SvRecordEntranceHelper(getActivity());

        //set tab args, if tab requires
        FragClassifyEntity entity = ClassifyProvider.findClassifyById(mainTabs, 7);
        // Only the tab with id 7 gets arguments here, from the current user id and 1;
        // createFragment builds the same arguments again when it creates that page.
        if (entity != null) {
            entity.setBundle(SVMineHomeNestScrollFragment.getPageArgs(UserSession.getKugouId(), 1));
        }
        //presenter facade event listener
        if (getContext() instanceof FacadeHost) {
            host = (FacadeHost) getContext();
            if (host.getFacade() != null) {
                presenterFacade = host.getFacade();
                // The listener and player service are wired only when the context is a FacadeHost
                // with a facade. Otherwise presenterFacade and playerCache stay null.
                presenterFacade.registerPresenter(new HomeEventListener(presenterFacade));
                playerCache = presenterFacade.getService(PlayerCacheService.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is used only if the weak reference still holds it; otherwise a fresh
        // layout is inflated without attaching it, leaving that to the container.
        View view = cachedView == null ? null : cachedView.get();
        if (view == null) {
            view = inflater.inflate(R.layout.dk_homepage_fragment, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are set up before the base onViewCreated call runs.
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view) {
        //子tab
        int viewpageIndex = ClassifyProvider.indexOfTabById(primaryTabs, 16);
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) view.findViewById(R.id.homepage_viewpager);
        // Keeps up to four pages on each side of the current one alive instead of destroying them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(viewpageIndex, false);
        //maintab
        int tabBarIndex = ClassifyProvider.indexOfTabById(mainTabs, 16);
        tabBar = (FragmentTabBar) view.findViewById(R.id.homepage_tabbar);
        tabBar.setIndicateBg(R.drawable.dk_main_tab_indicator_selector);
        tabBar.setupTabBar(mainTabs);
        tabBar.setCurrentItem(tabBarIndex);
        tabBar.selectItem(tabBarIndex);
        tabBar.setOnMainTabClick(this);
        tabDivider = view.findViewById(R.id.homepage_tabbar_divide);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stores the root only when no live cached view exists, so the next onCreateView can reuse
        // it.
        if (cachedView == null || cachedView.get() == null) {
            cachedView = new WeakReference<>(getView());
        }
    }

    @Override
    public void onPageSelected2() {
        // isViewCreated guards against pagerAdapter still being null when the page is selected
        // before initViews ran.
        if (isViewCreated) {
            //重新设置visibiliity
            Fragment curFragment = (Fragment) pagerAdapter.getCurrentItem();
            // The current child page is told it is visible again, so it reacts as if it were
            // shown.
            if (curFragment != null)
                curFragment.setUserVisibleHint(true);
            refresh();
        }
    }

    @Override
    public void onPageDeselected() {
        if (isViewCreated) {
            Fragment curFragment = (Fragment) pagerAdapter.getCurrentItem();
            if (curFragment != null)
                curFragment.setUserVisibleHint(false);
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        checkUploadStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recorder != null)
            recorder.hideSubLoadingDialog();
    }

    public void refresh() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler.
        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);
        if (recorder != null)
            recorder.release();
        // Clears the shared HomePageCache singleton along with the fragment.
        HomePageCache.getInstance().clear();
    }

    @Override
    public boolean onMainTabClick(FragTabClassifyEntity maintab, int position) {
        boolean select = false;
        if (maintab.getId() == 5) {
            startRecord();
        } else {//select tab
            // Posted for every tab except id 5, including id 6 when it then redirects to login.
            EventBus.getDefault().post(new MainTabSelectEvent(maintab.getId()));
            if (maintab.getId() == 6 && !UserSession.isLoggedIn()) {
                PageRouter.startLoginFromFragment(this, 5698);
            } else {
                select = true;
                if (maintab.getId() == 3) {
                    // Reports "2" when the badge key is present and "1" otherwise.
                    StatisticsReporter.report("dk_home_page_recommend_tab_click", BadgeManager.getInstance().containsKey("update_sv_main_rect") ? "2" : "1");
                } else if (maintab.getId() == 15 && presenterFacade != null) {
                    // For id 15 a click is reported only when the facade is set, has a PagerHost
                    // and that presenter's title is not empty.
                    PagerHost bunchPresenter = presenterFacade.getPresenter(PagerHost.class);
                    if (bunchPresenter != null) {
                        String id = bunchPresenter.getTitle();
                        if (!TextUtils.isEmpty(id)) {
                            StatisticsReporter.report("dk_bunch_video_maintab_click", id, StatisticsParams.getCommonParams());
                        }
                    }
                }
                selectTab(maintab.getId());
            }
        }
        return select;
    }

    @Override
    public void openTabFragment(FragTabClassifyEntity maintab) {
        // Does nothing for a null entity or an empty class path; otherwise event 9 carries the
        // class path to the host.
        if (maintab == null || TextUtils.isEmpty(maintab.getFragClassPath())) return;
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_string", maintab.getFragClassPath());
        host.dispatchEvent(9, bundle);// open a fragment
    }

    public void selectTab(int fragmentId) {
        // Ids 15 and 3 get the white divider colour; every other id gets the black one.
        if (fragmentId == 15 || fragmentId == 3) {
            tabDivider.setBackgroundColor(getResources().getColor(R.color.fx_white_30));
        } else {
            tabDivider.setBackgroundColor(getResources().getColor(R.color.fx_black_8));
        }
        if (viewPager != null) {
            // The pager index is looked up in primaryTabs, which can differ from the bar index for
            // the same id.
            int itemIndex = ClassifyProvider.indexOfTabById(primaryTabs, fragmentId);
            viewPager.setCurrentItem(itemIndex, false);
            Bundle bundle = new Bundle();
            // Id 3 sends event 506 with primary id 9, and every other id sends 501 with false.
            // Both events need a host, but the pager moves either way.
            if (fragmentId == 3) {
                if (host != null) {
                    bundle.putInt("extra_key_primary_fragment_id", 9);
                    host.dispatchEvent(506, bundle);
                }
            } else {
                if (host != null) {
                    bundle.putBoolean("extra_key_boolean", false);
                    host.dispatchEvent(501, bundle);
                }
            }
        }
    }

    //发布
    private void startRecord() {
        // Nothing happens unless LoginChecker.check passes; the helper is recreated if it is null.
        if (LoginChecker.check()) {
            if (recorder == null)
                recorder = new SvRecordEntranceHelper(getActivity());
            AudioEntity audioEntity = new AudioEntity();
            audioEntity.h5Source = "5";
            audioEntity.isBeatPointTab = true;
            // Request code 5697 lets onActivityResult reopen recording with the same arguments
            // once the user is logged in.
            recorder.openRecord(1, null, audioEntity, null, 5697);
            StatisticsReporter.report("dk_home_page_record_tab_click", StatisticsParams.getCommonParams());
            // An extra exposure event is sent when the session is not logged in at this point.
            if (!UserSession.isLoggedIn()) {
                StatisticsReporter.report("dk_login_expose", "2");
            }
        }
    }

    /**
     * Creates one page per primaryTabs entry from its class path, and uses the tab id as the item
     * id.
     */
    private class HomePagerAdapter extends LazyFragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        protected Fragment createFragment(ViewGroup container, int position) {
            FragTabClassifyEntity entity = primaryTabs.get(position);
            Bundle args = new Bundle();
            // Tab id 7 gets the user page arguments; every other tab gets an empty bundle.
            if (entity.getId() == 7) {
                args = SVMineHomeNestScrollFragment.getPageArgs(UserSession.getKugouId(), 1);
            }
            Fragment fragment = Fragment.instantiate(getActivity(), entity.getFragClassPath(), args);
            return fragment;
        }

        @Override
        public int getCount() {
            return primaryTabs.size();
        }

        @Override
        public long getItemId(int position) {
            // Returns the tab id rather than the position, which is what isPlaying and isPaused
            // compare against.
            return primaryTabs.get(position).getId();
        }

        @Override
        protected Object getItem(ViewGroup group, int position) {
            return createFragment(group, position);
        }
    }

    /**
     * Registered with the facade in onCreate. It reads the outer viewPager, so its state queries
     * expect initViews to have run.
     */
    public class HomeEventListener extends BasePresenter implements StateProvider {
        public HomeEventListener(Facade facade) {
            super(facade);
        }

        @Override
        public boolean isPlaying() {
            LazyFragmentPagerAdapter adapter = (LazyFragmentPagerAdapter) viewPager.getAdapter();
            // True when the current page's tab id is 3. For example, if the current item is 2 and
            // primaryTabs[2] has id 3, it returns true.
            return (int) adapter.getItemId(viewPager.getCurrentItem()) == 3;
        }

        @Override
        public boolean isPaused() {
            LazyFragmentPagerAdapter adapter = (LazyFragmentPagerAdapter) viewPager.getAdapter();
            // True when the current page's tab id is 15.
            return (int) adapter.getItemId(viewPager.getCurrentItem()) == 15;
        }

        @Override
        public void onEvent(int id, Bundle bundle) {
            switch (id) {
                case 503:
                    // Event 503 applies the theme to the tab bar and stores it on the primary
                    // entity with id 3, but only once the tab bar exists.
                    int themeId = bundle.getInt("extra_key_int");
                    if (tabBar != null) {
                        tabBar.setTheme(themeId);
                        FragTabClassifyEntity primaryEntity = ClassifyProvider.findClassifyById(primaryTabs, 3);
                        if (primaryEntity != null) {
                            primaryEntity.setThemeId(themeId);
                        }
                    }
                    break;
                case 507:
                    if (tabBar != null) {
                        // Event 507 defaults to tab id 3 and selects that id's index in mainTabs.
                        // For id 3 it also forwards the primary id (default 9) as event 506 after
                        // 500 ms.
                        int fragmentId = bundle.getInt("extra_key_homepage_fragment_id", 3);
                        int tabIndex = ClassifyProvider.indexOfTabById(mainTabs, fragmentId);
                        tabBar.selectItem(tabIndex);
                        if (fragmentId == 3) {
                            final Bundle swipBundle = new Bundle();
                            int primaryFragmentId = bundle.getInt("extra_key_primary_fragment_id", 9);
                            swipBundle.putInt("extra_key_primary_fragment_id", primaryFragmentId);
                            // Posting on the pager runs the dispatch on the UI thread after the
                            // delay.
                            viewPager.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    host.dispatchEvent(506, swipBundle);
                                }
                            }, 500);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 统一处理登录回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5698 comes from clicking tab id 6 while logged out. The result code is
        // ignored; only the login state after returning decides whether tab 6 is selected, theme 2
        // applied and bar item 3 set.
        if (requestCode == 5698) {
            if (UserSession.isLoggedIn()) {
                selectTab(6);
                if (tabBar != null) {
                    tabBar.setTheme(2);
                    tabBar.setCurrentItem(3);
                }
            }
        } else if (requestCode == 5697) {
            // Request code 5697 comes from startRecord. After a login it shows the loading dialog
            // and reopens recording with the same arguments and the same request code.
            if (UserSession.isLoggedIn()) {
                if (recorder != null) {
                    recorder.showSubLoadingDialog();
                    AudioEntity audioEntity = new AudioEntity();
                    audioEntity.h5Source = "5";
                    audioEntity.isBeatPointTab = true;
                    recorder.openRecord(1, null, audioEntity, null, 5697);
                }
            }
        } else {
            // Request codes other than 5698 and 5697 go to the base class and to the tabs' pages
            // (the Me page's header waits for its login, 1002).
            super.onActivityResult(requestCode, resultCode, data);
            // Each non-null child fragment receives the result too.
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child != null) {
                    child.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public void onEventMainThread(MsgCountChangedEvent event) {
        // Any change in the message count refreshes the message centre badge; EventBus delivers
        // these onEventMainThread handlers on the main thread.
        BadgeManager.getInstance().updateMessageCenter(true);
    }

    /**
     * 开关事件，关闭时隐藏加载框
     */
    public void onEventMainThread(ToggleEvent event) {
        // The loading dialog is hidden only for a non-null event that reports the toggle as
        // disabled.
        if (event != null && recorder != null && !event.isEnabled())
            recorder.hideSubLoadingDialog();
    }

    public void onEventMainThread(MsgEvent event) {
        refresh();
    }

    /**
     * 上传状态view 是否显示
     */
    public void checkUploadStatus() {
        if (Logger.debug) Logger.log("isLvPublish: " + SMUploadManager.getInstance().isPublishing());
        // Returns before the view exists, because both branches below need getView and the pager.
        if (!isViewCreated) return;
        // The upload branch runs only while an upload is active and its view is not yet showing.
        // The upload view is attached at once, and the tab jump runs 700 ms later.
        if (VideoUploadManager.getInstance().isUploading()
                && !VideoUploadManager.getInstance().isViewShowing()) {//需要显示上传视图
            final View view = getView();
            if (view != null) {
                ThreadExecutor.MAIN.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the task runs, since the pager, host or facade may
                        // have changed during the 700 ms.
                        if (viewPager != null && host != null && host.getFacade() != null) {
                            Bundle bundle = new Bundle();
                            // Without the guide flag it targets tab 3 with primary id 8; with it,
                            // the flag is cleared, an event is reported and tab 7 is targeted. For
                            // tab 3, the 507 handler then sends 506 500 ms later, about 1200 ms
                            // after this call.
                            if (!GuideManager.isGuideToPublishing()) {
                                bundle.putInt("extra_key_homepage_fragment_id", 3);
                                bundle.putInt("extra_key_primary_fragment_id", 8);
                            } else {
                                GuideManager.setGuideToPublishing(false);
                                StatisticsReporter.report("dk_beatpoint_newuser_flow", "11");
                                bundle.putInt("extra_key_homepage_fragment_id", 7);
                            }
                            host.getFacade().dispatchEvent(507, bundle);
                        }
                    }
                }, 700);
                UploadViewImpl uploadView = new UploadViewImpl((RelativeLayout) view.findViewById(R.id.sv_home_page_root_rl));
                VideoUploadManager.getInstance().attachView(uploadView);
            }
        } else {
            // When no upload view is needed, a running long-video publish attaches a status view
            // instead; attachTo may return null, in which case setup is skipped.
            if (SMUploadManager.getInstance().isPublishing()) {//长视频发布
                View view = getView();
                if (view != null) {
                    SMUploadStatusView smUploadView = SMUploadStatusView.attachTo((ViewGroup) view.findViewById(R.id.sv_upload_status_fl));
                    if (smUploadView != null) {
                        smUploadView.setup(SMUploadManager.getInstance().getLvSession());
                    }
                }
            }
        }
    }
}
