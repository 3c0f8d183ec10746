package com.zaltatro.shortvideoapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.jobs.ServerHost;
import com.zaltatro.fanxing.modul.mainframe.newhomepage.SvNewCategoryPage;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.HomePageFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.PrimaryFragment;
import com.zaltatro.svmontage.module.player.ui.BunchVideoFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;
import com.zaltatro.shortvideoapp.privacy.PrivacyDialog;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.FileUtils2;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: the app starts as Android starts it, from its Application and its launcher, into the home
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
// The start first: the config singleton outlives a test, and the refusal's start would have loaded it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStartTest {

    @BeforeClass
    public static void startServer() {
        // libGDX would load its desktop natives on the JVM; the like animation needs none here.
        GdxNativesLoader.disableNativesLoading = true;
        // Before the Application starts, so its first requests already reach the server.
        ServerHost.start();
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

        ServerHost.tap(consent.findViewById(R.id.privacy_notice_dialog_agree));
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

        // The start loaded the config from the server: its URL config and its start config.
        Store store = ServerHost.server().store();
        JsonObject urls = store.find("config", "name", "api_config").getAsJsonObject("config");
        ServerHost.waitFor("the URL config", () -> !ConfigManager.getInstance().getString(ConfigKeys.svNewCategoryPage).isEmpty());
        assertEquals(Store.str(urls, "api_sv_new_category_page"), ConfigManager.getInstance().getString(ConfigKeys.svNewCategoryPage));
        assertEquals(ServerHost.server().url() + "/mfx", ServiceConfig.getServiceBaseUrl());
        // The config kept for the next start is marked with the app's channel.
        String kept = FileUtils2.readText(new File(app.getCacheDir(), "config").getPath(), "UTF-8");
        assertEquals(AppGlobal.getChannelId(), JsonParser.parseString(kept).getAsJsonObject().get("channelid").getAsString());

        // The first tab shows the seed's beat cards (song names) and catalogs.
        View categoryPage = null;
        for (Fragment fragment : homePage.getChildFragmentManager().getFragments()) {
            if (fragment instanceof SvNewCategoryPage) {
                categoryPage = fragment.getView();
            }
        }
        final View page = categoryPage;
        final List<String> expected = new ArrayList<String>();
        for (JsonObject beat : store.findAll("beats", "beatType", 1)) {
            expected.add(Store.str(beat.getAsJsonObject("audio"), "audio_name"));
        }
        for (JsonObject catalog : store.list("catalogs")) {
            expected.add(Store.str(catalog, "name"));
        }
        // A person scrolls down the list and reads every row.
        final RecyclerView list = ServerHost.find(page, RecyclerView.class);
        ServerHost.waitFor("the home tab's rows", () -> list.getAdapter().getItemCount() > 0);
        Set<String> shown = ServerHost.listTexts(list);
        assertTrue(shown + " holds " + expected, shown.containsAll(expected));

        // Through the other tabs and back: duet, the "+" record entry (a screen opens over home;
        // not logged in, the login), recommend, me, home.
        Class<?>[] tabs = {null, BunchVideoFragment.class, null, PrimaryFragment.class, SVMineHomeNestScrollFragment.class};
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            ServerHost.tap(tabBar.getChildAt(tab));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (tab == 1) {
                // Over the bunch video (black) the bar is see-through and its labels are white.
                assertEquals(Color.TRANSPARENT, ((ColorDrawable) tabBar.getBackground()).getColor());
                assertEquals(Color.BLACK, ((ColorDrawable) shownTab(homePage).getView().getBackground()).getColor());
                for (int label : new int[]{0, 1, 3, 4}) {
                    assertEquals(0xFFFFFF, ((TextView) ((ViewGroup) tabBar.getChildAt(label)).getChildAt(0)).getCurrentTextColor() & 0xFFFFFF);
                }
                // On the first visit the tab explains 串串 in a dialog: the person reads it and taps 知道了.
                ServerHost.waitFor("the 串串 explanation", () -> ServerHost.dialogOver(tabBar) != null);
                ServerHost.answer(tabBar, "知道了");
            }
            if (tab == 4) {
                // Me's drafts ask for the storage reading this start has not given: the person declines.
                ServerHost.waitFor("the storage prompt", () -> ServerHost.dialogOver(tabBar) != null);
                ServerHost.answer(tabBar, "取消");
            }
            if (tab == 2) {
                assertNotNull(shadowOf(mainFrame).getNextStartedActivity());
            } else {
                assertEquals(tab == 0 ? SvNewCategoryPage.class : tabs[tab], shownTab(homePage).getClass());
            }
        }
    }

    @Test
    public void refusingStorageAndPhoneAtTheStartEndsTheApp() {
        ServerHost.clearTapGuard();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ServerHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.privacy_notice_dialog_agree));
        View screen = splash.getWindow().getDecorView();
        ServerHost.answer(screen, "确定");
        shadowOf(Looper.getMainLooper()).idle();
        // The system's permission screen: the person refuses all four.
        Intent ask = shadowOf(splash).getNextStartedActivity();
        String[] asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        Intent refused = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1, -1, -1, -1});
        shadowOf(splash).receiveResult(ask, Activity.RESULT_OK, refused);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static Fragment shownTab(HomePageFragment homePage) {
        for (Fragment fragment : homePage.getChildFragmentManager().getFragments()) {
            if (fragment.isResumed() && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }
}
