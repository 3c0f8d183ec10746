package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.shortvideo.helper.SplashHelper;
import com.zaltatro.fanxing.common.widget.CustomViewPager;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;
import com.zaltatro.shortvideoapp.common.presenter.MobileDataPresenter;
import com.zaltatro.shortvideoapp.module.homepage.classify.ClassifyProvider;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheServiceImpl;

import java.util.List;

/**
 * The home screen. It hosts the default pages of ClassifyProvider in a horizontal pager: the home
 * page (HomePageFragment with its bottom tabs, id 1) and, one swipe to the left of the recommend
 * feed, the page of the author of the video on screen (id 2). Its facade is a MobileDataPresenter
 * that holds the PlayerCacheService of the home feed; every page and presenter below talks through
 * it.
 */
public class MainFrameActivity extends BaseActivity implements FacadeHost, AndroidFragmentApplication.Callbacks {

    /** True while a MainFrameActivity exists (SplashActivity reuses it instead of a new one). */
    public static boolean mainFrameAlive = false;

    /**
     * Whether the recording left unfinished by the last run has been offered for resuming. Cleared
     * when the user has to log in again, so the next home screen offers it for the new account.
     */
    public static boolean hasLoadSession = false;

    private MobileDataPresenter facade;
    private CustomViewPager viewPager;
    private List<FragClassifyEntity> classifies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The facade and its feed service exist before any fragment is attached: HomePageFragment
        // and RecommendFragment read them in their onCreate.
        facade = new MobileDataPresenter(this);
        facade.registerService(new PlayerCacheServiceImpl());
        // Pages are always built fresh from ClassifyProvider, never restored by the framework.
        super.onCreate(null);
        mainFrameAlive = true;

        classifies = ClassifyProvider.getDefaultClassifies();
        viewPager = new CustomViewPager(this);
        viewPager.setId(View.generateViewId());
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(viewPager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // The author page opens only by a swipe from the recommend feed (event 501).
        viewPager.setSwipeEnabled(false);
        selectPage(getIntent().getIntExtra("main_tabhost_fragment_id", 1));
        facade.onCreate();

        showSplashAd(getIntent());
        handleOpenAction(getIntent());
    }

    @Override
    protected boolean isSlideEnabled() {
        // The home screen is the root of the task: no swipe-to-close.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra("main_tabhost_fragment_id")) {
            selectPage(intent.getIntExtra("main_tabhost_fragment_id", 1));
        }
        // A bunch video was just published: show the bunch tab and put the new video in front.
        Parcelable lvSession = intent.getParcelableExtra("extra_key_lv_session");
        if (lvSession != null) {
            Bundle tab = new Bundle();
            tab.putInt("extra_key_homepage_fragment_id", 15);
            facade.dispatchEvent(507, tab);
            Bundle args = new Bundle();
            args.putParcelable("extra_key_lv_session", lvSession);
            facade.dispatchEvent(10, args);
        }
        showSplashAd(intent);
        handleOpenAction(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        facade.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        facade.onResume();
        offerUnfinishedSession();
    }

    @Override
    protected void onPause() {
        super.onPause();
        facade.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        facade.onDestroy2();
        mainFrameAlive = false;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        facade.trimMemory();
    }

    @Override
    public void onBackPressed() {
        // From the author page, back returns to the feed.
        int home = indexOfPage(1);
        if (viewPager != null && viewPager.getCurrentItem() != home) {
            viewPager.setCurrentItem(home, true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public Facade getFacade() {
        return facade;
    }

    @Override
    public void dispatchEvent(int eventType, Bundle args) {
        switch (eventType) {
            case 501:
                // The recommend feed is on screen: swiping left opens the author page.
                boolean enabled = args != null && args.getBoolean("extra_key_boolean");
                viewPager.setSwipeEnabled(enabled);
                break;
            case 114:
                viewPager.setCurrentItem(args != null ? args.getInt("extra_key_int", 0) : 0);
                break;
            case 101:
                onBackPressed();
                break;
            default:
                facade.dispatchEvent(eventType, args);
                break;
        }
    }

    /**
     * A recording the app was closed in the middle of is offered once, to a logged-in user.
     */
    private void offerUnfinishedSession() {
        if (hasLoadSession || !UserSession.isLoggedIn()) {
            return;
        }
        hasLoadSession = true;
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.tryResume(this, sessionManager.loadSession(), null);
    }

    /**
     * The splash ad SplashActivity had ready is shown over the home screen.
     */
    private void showSplashAd(Intent intent) {
        SvSplashImageEntity splash = intent.getParcelableExtra("KEY_SPLASH_INFO");
        if (splash == null) {
            return;
        }
        intent.removeExtra("KEY_SPLASH_INFO");
        SplashHelper helper = SvHelperProvider.getHelpers().splashHelper;
        if (helper != null) {
            helper.showSplash(this, splash);
        }
    }

    /**
     * A deep link or push that started the app goes on to its screen once home is up.
     */
    private void handleOpenAction(Intent intent) {
        Bundle datas = intent.getBundleExtra("extra_datas");
        if (datas == null) {
            return;
        }
        String action = datas.getString("extra_action");
        intent.removeExtra("extra_datas");
        if (!TextUtils.isEmpty(action)) {
            PageRouter.handleOpenAction(this, action, datas);
        }
    }

    private void selectPage(int pageId) {
        viewPager.setCurrentItem(indexOfPage(pageId), false);
    }

    private int indexOfPage(int pageId) {
        return ClassifyProvider.indexOfClassifyById(classifies, pageId);
    }

    /**
     * The feed's like animation runs in a libGDX fragment, which asks its activity for these
     * callbacks; the home screen has nothing to do when the animation exits.
     */
    @Override
    public void exit() {
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragClassifyEntity entity = classifies.get(position);
            return Fragment.instantiate(MainFrameActivity.this, entity.getFragClassPath(),
                    new Bundle(entity.getBundle()));
        }

        @Override
        public int getCount() {
            return classifies.size();
        }
    }
}
