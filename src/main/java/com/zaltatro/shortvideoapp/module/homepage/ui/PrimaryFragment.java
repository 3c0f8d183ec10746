/*
 * Hosts a top tab bar built from ClassifyProvider's tab list and shows one child fragment per tab
 * in a single container, hiding the others. Selecting a tab in onTabSelected dispatches events 501
 * and 503 through the FacadeHost, sets the top black mark, records currentTab and currentIndex,
 * and then calls showFragment. Picking the tab with id 8 while logged out starts login with
 * request code 6000, and onActivityResult finishes or reverts that switch. Pager select and
 * deselect callbacks pass visibility on to the status bar mode, the current child fragment and the
 * badge manager. The inner EventReceiver lets event 506 select a tab from outside this fragment.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.common.widget.LazyFragmentPagerAdapter;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.ImageViewCompat;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchNewActivity;
import com.zaltatro.shortvideo.common.helper.StatusBarHelper;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;
import com.zaltatro.shortvideoapp.common.presenter.feature.Selectable;
import com.zaltatro.shortvideoapp.module.homepage.classify.ClassifyProvider;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;

import java.util.List;

public class PrimaryFragment extends BasePagerFragment
        implements View.OnClickListener, LazyFragmentPagerAdapter.OnTabSelectListener, FragmentTabBar.OnMainTabClickListener
{
    private View primaryContainer;
    private FragmentTabBar tabBar;
    /**
     * Fetched once when the instance is created; every index lookup below uses this same list, so
     * the indexes match the tab bar positions set up in initViews.
     */
    private List<FragTabClassifyEntity> tabs = ClassifyProvider.getFollowTabs();
    private int currentIndex;
    /**
     * Stays null until onTabSelected first accepts a tab; while it is null, handleVisibility sends
     * no event 501 and onTabSelected treats any tab as a change.
     */
    private FragTabClassifyEntity currentTab;
    private ImageViewCompat rightIcon;
    /**
     * Bound to the main looper; onDestroy clears everything posted to it.
     */
    private Handler handler;
    private View topBlackMark;

    private FacadeHost host;
    private Facade facade;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());

        // The hosting context must implement FacadeHost, or this cast throws ClassCastException in
        // onCreate.
        host = (FacadeHost) getContext();
        facade = host.getFacade();
        // The receiver is registered in onCreate, before the view exists.
        facade.registerPresenter(new EventReceiver(facade));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dk_primary_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        com.zaltatro.fanxing.badge.manager.BadgeManager.getInstance().restart();
    }

    private void initViews(View view)
    {
        // On KitKat and later, the stub is given the status bar's height when that height is
        // known; when the height is 0, the translucent status flag is cleared instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            View statusStub = view.findViewById(R.id.dk_status_bar_stub);
            int statusBarHeight = ScreenUtils.getStatusBarHeight(getActivity());
            if (statusBarHeight > 0)
            {
                RelativeLayout.LayoutParams stubLp = (RelativeLayout.LayoutParams) statusStub.getLayoutParams();
                stubLp.height = statusBarHeight;
                statusStub.setLayoutParams(stubLp);
            }
            else
            {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        // The tab with id 9 is the starting selection for both the tab bar and currentIndex.
        currentIndex = ClassifyProvider.indexOfTabById(tabs, 9);

        primaryContainer = view.findViewById(R.id.dk_primary_fragment_container);
        topBlackMark = view.findViewById(R.id.dk_top_black_mark);
        tabBar = (FragmentTabBar) view.findViewById(R.id.dk_primary_top_tabbar);
        tabBar.setOnMainTabClick(this);
        tabBar.setIndicateBg(R.drawable.dk_primary_tab_indicator_selector);
        // The tab bar is set up with the tabs first, because setCurrentItem and selectTab take
        // positions within that list.
        tabBar.setupTabBar(tabs);
        tabBar.setCurrentItem(currentIndex);
        tabBar.selectTab(currentIndex);

        rightIcon = (ImageViewCompat) view.findViewById(R.id.dk_primary_top_tabbar_right_iv);
        rightIcon.setOnClickListener(this);
    }

    private void handleVisibility(boolean isVisibleToUser)
    {
        // isViewCreated comes from the base class; calls made before the view exists change
        // nothing.
        if (isViewCreated)
        {
            StatusBarHelper.setStatusBarMode(getActivity(), !isVisibleToUser);
            setChildVisible(isVisibleToUser);
            updateRectState(isVisibleToUser);
            // Event 501 is sent again with true only when the current tab has id 9, the same value
            // onTabSelected sends for that tab.
            if (currentTab != null && currentTab.getId() == 9)
            {
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_key_boolean", true);
                host.dispatchEvent(501, bundle);
            }
        }
    }

    @Override
    public void onPageSelected2()
    {
        handleVisibility(true);
    }

    @Override
    public void onPageDeselected()
    {
        handleVisibility(false);
    }

    private void updateRectState(boolean isVisibleToUser)
    {
        // When shown, the badge manager restarts and drops the key "update_sv_main_rect"; when
        // hidden, it only refreshes.
        if(isVisibleToUser){
            com.zaltatro.fanxing.badge.manager.BadgeManager.getInstance().restart();
            com.zaltatro.fanxing.badge.manager.BadgeManager.getInstance().removeKey("update_sv_main_rect");
        }else{
            com.zaltatro.fanxing.badge.manager.BadgeManager.getInstance().refresh();
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (handler != null)
        {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        com.zaltatro.fanxing.badge.manager.BadgeManager.getInstance().refresh();
    }

    private void setChildVisible(boolean isVisibleToUser)
    {
        if (primaryContainer != null)
        {
            // The tag is built the same way as in showFragment, so only the child for currentIndex
            // gets the hint.
            Fragment fragment = getChildFragmentManager().findFragmentByTag(makeFragmentTag(primaryContainer.getId(), currentIndex));
            if (fragment != null)
            {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    public void showFragment(View container, String fragClassPath, int index)
    {
        if (rightIcon != null)
        {
            // Example: if id 9 sits at index 0, index 0 gets dk_search_topbar_icon and every other
            // index gets the other search icon.
            if (index == ClassifyProvider.indexOfTabById(tabs, 9))
            {
                rightIcon.setImageResource(R.drawable.dk_search_topbar_icon);
            }
            else
            {
                rightIcon.setImageResource(R.drawable.dk_pub_topbat_icon_search01_40x40);
            }
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The tag joins the container id and the tab index, so each index maps to one child that
        // is reused on later selections.
        String fragmentName = makeFragmentTag(container.getId(), index);
        Fragment fragment = getChildFragmentManager().findFragmentByTag(fragmentName);
        if (fragment != null)
        {
            transaction.show(fragment);
            fragment.setUserVisibleHint(true);
        }
        else
        {
            Bundle bundle = new Bundle();
            // A first-time child gets an empty Bundle, and its visibility hint is not set here.
            fragment = Fragment.instantiate(getContext(), fragClassPath, bundle);
            transaction.add(container.getId(), fragment, fragmentName);
        }

        // The loop compares tags, so the fragment being shown is skipped whether it was found or
        // just added.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() > 0)
        {
            for (Fragment f : fragmentList)
            {
                if (!f.getTag().equals(fragment.getTag()))
                {
                    transaction.hide(f);
                    f.setUserVisibleHint(false);
                }
            }
        }

        // commitAllowingStateLoss lets the switch go through even after state has been saved, for
        // example when called from onActivityResult; such a change may be lost if state is
        // restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 6000 is the request code that onTabSelected passes to startLoginForFragment.
        if (requestCode == 6000)
        {
            if (UserSession.isLoggedIn()) // 登录成功后
            {
                // After a successful login this does directly what onTabSelected does for id 8,
                // since that call returned false before updating currentTab and currentIndex.
                if (resultCode == Activity.RESULT_OK)
                {
                    currentIndex = ClassifyProvider.indexOfTabById(tabs, 8);
                    currentTab = ClassifyProvider.findClassifyById(tabs, 8);
                    showFragment(primaryContainer, FollowPageFragment.class.getName(), currentIndex);
                    tabBar.setCurrentTab(currentTab);
                    tabBar.refreshTab(currentTab);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_key_boolean", false);
                    host.dispatchEvent(501, bundle);
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("extra_key_int", 2);
                    host.dispatchEvent(503, bundle1);
                    topBlackMark.setVisibility(View.GONE);
                }
            }
            else // 登录失败后
            {
                // Still logged out: if currentIndex points at the id 8 tab, the selection goes
                // back to the id 9 tab.
                int followIndex = ClassifyProvider.indexOfTabById(tabs, 8);
                // 回到推荐tab
                if (currentIndex == followIndex)
                {
                    currentIndex = ClassifyProvider.indexOfTabById(tabs, 9);
                    tabBar.setCurrentItem(currentIndex);
                    tabBar.selectTab(currentIndex);
                }
            }
        }
    }

    /**
     * Work is done only when the tab changes, so a repeat tap on the current tab just returns
     * true. A logged-out pick of id 8 returns false before any field changes, which keeps the
     * previous selection.
     */
    @Override
    public boolean onTabSelected(FragTabClassifyEntity entity, int position)
    {
        boolean isAllow = true;
        if (currentTab == null || currentTab.getId() != entity.getId())
        {
            if (entity.getId() == 8)
            {
                StatisticsReporter.onEvent("dk_focus_click");

                // Which statistics event is sent depends on the "sv_focus" badge key, which is
                // removed below once a logged-in user switches to this tab.
                if (com.zaltatro.fanxing.badge.manager.BadgeManager.getInstance().containsKey("sv_focus"))// 统计点击(非)有新视频的关注tab
                {
                    StatisticsReporter.onEvent("dk_focus_click_new_video");
                }
                else
                {
                    StatisticsReporter.onEvent("dk_focus_click_no_video");
                }

                if (!UserSession.isLoggedIn()) // 游客模式下 点击 关注tab
                {
                    PageRouter.startLoginForFragment(this, 6000);
                    StatisticsReporter.onEventWithValue("dk_login_expose", "7");
                    return false;
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_key_boolean", false);
                host.dispatchEvent(501, bundle);

                Bundle bundle1 = new Bundle();
                bundle1.putInt("extra_key_int", 2);
                host.dispatchEvent(503, bundle1);
                topBlackMark.setVisibility(View.GONE);

                com.zaltatro.fanxing.badge.manager.BadgeManager.getInstance().removeKey("sv_focus");

            }
            else if (entity.getId() == 9)
            {
                // Id 9 sends 501 true and 503 with 1 and shows the black mark; ids 8 and 10 send
                // false and 2 and hide it.
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_key_boolean", true);
                host.dispatchEvent(501, bundle);

                Bundle bundle1 = new Bundle();
                bundle1.putInt("extra_key_int", 1);
                host.dispatchEvent(503, bundle1);
                topBlackMark.setVisibility(View.VISIBLE);
            }
            else if (entity.getId() == 10)
            {
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_key_boolean", false);
                host.dispatchEvent(501, bundle);

                Bundle bundle1 = new Bundle();
                bundle1.putInt("extra_key_int", 2);
                host.dispatchEvent(503, bundle1);

                // 统计话题tab的点击
                StatisticsReporter.onEvent("dk_topic_click");

                topBlackMark.setVisibility(View.GONE);

                StatisticsReporter.onEvent("dk_city_click");
            }
            // The fields are updated before showFragment, so a later setChildVisible looks up the
            // fragment that was just shown.
            currentTab = entity;
            currentIndex = position;
            showFragment(primaryContainer, entity.getFragClassPath(), currentIndex);
        }
        return isAllow;
    }

    @Override
    public void onTabClick(FragTabClassifyEntity maintab)
    {
        // With no network only a toast is shown; otherwise event 9 carries the tab's fragment
        // class path.
        if (!NetworkUtil.isNetworkConnected(activity))
        {
            ToastUtils2.makeTextToast(activity, activity.getResources().getString(R.string.fx_network_error_off));
        }
        else
        {
            Bundle bundle = new Bundle();
            bundle.putString("extra_key_string", maintab.getFragClassPath());
            host.dispatchEvent(9, bundle);
        }
    }

    @Override
    public void onClick(View v)
    {
        // This always opens the search activity; only the icon image depends on the tab.
        if (v.getId() == R.id.dk_primary_top_tabbar_right_iv)
        {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SVSearchNewActivity.class);
            startActivity(intent);
            StatisticsReporter.onEventWithValue("dk_home_search_click_success", StatisticsParams.getCommonParam());

        }
    }

    /**
     * As an inner class, it reads tabs, currentIndex and tabBar straight from the enclosing
     * fragment.
     */
    public class EventReceiver extends BasePresenter implements Selectable
    {
        public EventReceiver(final Facade f)
        {
            super(f);
        }

        @Override
        public void onEvent(final int eventId, final Bundle bundle)
        {
            switch (eventId)
            {
                case 506:
                    // If the bundle has no id, 9 is used; selectTab is called only when that tab's
                    // index differs from currentIndex.
                    int fragmentId = bundle.getInt("extra_key_primary_fragment_id", 9);
                    int tabIndex = ClassifyProvider.indexOfTabById(tabs, fragmentId);
                    if (tabIndex != currentIndex)
                    {
                        tabBar.selectTab(tabIndex);
                    }
                    break;
            }
        }

        @Override
        public boolean isSelected()
        {
            // Returns true only while the index of the id 9 tab equals currentIndex.
            int recommendId = ClassifyProvider.indexOfTabById(tabs, 9);
            return currentIndex == recommendId;
        }
    }
}
