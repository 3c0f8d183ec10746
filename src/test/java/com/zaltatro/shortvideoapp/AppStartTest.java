package com.zaltatro.shortvideoapp;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideoapp.module.homepage.ui.HomePageFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;
import com.zaltatro.shortvideoapp.privacy.PrivacyDialog;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: the app starts as Android starts it, from its Application and its launcher, into the home
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void noDesktopNatives() {
        // libGDX would load its desktop natives on the JVM; the like animation needs none here.
        GdxNativesLoader.disableNativesLoading = true;
    }

    @Test
    public void launcherAsksConsentThenOpensTheHomeScreenWithItsTabs() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ShortVideoApplication);
        // The Application registered the pages and services before anything read them.
        assertEquals(MainFrameActivity.class, ActivityRouter.getInstance().findTarget("MainFrameActivity"));
        assertNotNull(ActivityRouter.getInstance().findTarget("VideoEditActivity"));
        assertNotNull(ActivityRouter.getInstance().findTarget("BunchVideoActivity"));
        assertNotNull(SvHelperProvider.getHelpers().sessionManager);
        assertNotNull(SvHelperProvider.getHelpers().splashHelper);
        assertNotNull(SvHelperProvider.getHelpers().montageModuleHelper);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof PrivacyDialog);
        assertTrue(consent.isShowing());
        assertFalse(PrivacyDialog.isAgreed(false));

        consent.findViewById(AppResources.Id.privacy_notice_dialog_agree).performClick();
        assertTrue(PrivacyDialog.isAgreed(false));
        assertFalse(consent.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFrameActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainFrameActivity mainFrame = Robolectric.buildActivity(MainFrameActivity.class, home).setup().get();
        assertTrue(MainFrameActivity.mainFrameAlive);
        HomePageFragment homePage = null;
        for (Fragment fragment : mainFrame.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomePageFragment) {
                homePage = (HomePageFragment) fragment;
            }
        }
        assertNotNull(homePage);
        FragmentTabBar tabBar = (FragmentTabBar) homePage.getView().findViewById(R.id.homepage_tabbar);
        // Home, duet, the "+" record entry, recommend, me.
        assertEquals(5, tabBar.getChildCount());
        String[] labels = {"首页", "串串", null, "推荐", "我的"};
        for (int i = 0; i < labels.length; i++) {
            View label = ((ViewGroup) tabBar.getChildAt(i)).getChildAt(0);
            if (labels[i] == null) {
                assertNotNull(((ImageView) label).getDrawable());
            } else {
                assertEquals(labels[i], ((TextView) label).getText().toString());
            }
        }
    }
}
