package com.zaltatro.jobs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.guide.GuideActivity;
import com.zaltatro.guide.GuideManager;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.Store;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4: the first-run guide screen, and the home tab's new-user guide over the first beat card (the
 * server's switch puts the user in its group) that shows once and is remembered.
 */
@RunWith(RobolectricTestRunner.class)
public class J4GuideTest {

    @BeforeClass
    public static void startServer() {
        GdxNativesLoader.disableNativesLoading = true;
        // The server's switch puts every user in the guide group; its home tab holds beat cards and
        // no MV templates (with templates the app skips this guide).
        Store store = ServerHost.start().store();
        store.find("config", "name", "kv").addProperty("sv_kadian_guide_user_type", 1);
        store.delete("beats", "beatType", 2);
    }

    @Test
    public void firstRunGuideOpensThenNewUserGuideShowsOnceAndIsRemembered() {
        Application app = RuntimeEnvironment.getApplication();
        // The first-run guide screen.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent(app, GuideActivity.class)).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        assertNotNull(pager.getAdapter());
        // This build ships no guide pictures: no pages, so the dots are hidden.
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(View.GONE, guide.findViewById(R.id.guide_indicator).getVisibility());
        guide.onBackPressed();
        assertTrue(guide.isFinishing());

        // The server puts new users in the guide group (1): on the home tab the guide highlights
        // the first beat card's cover. The home tab asks for the group once, as its first rows show,
        // so the app's start-up request for the switches has come back before home opens.
        ServerHost.waitFor("the server's switches", () -> DKConfigHelper.getInt("sv_kadian_guide_user_type", 0) == 1);
        MainFrameActivity main = ServerHost.openHome();
        final ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        ServerHost.waitFor("the new-user guide", () -> content.findViewWithTag("DuanKuGuide") != null);
        View overlay = content.findViewWithTag("DuanKuGuide");
        assertTrue(GuideManager.isShowingGuide());
        // Remembered at once in the app's preferences.
        assertTrue(AppGlobal.getApplication().getSharedPreferences(SpUtils.FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean("key_have_show_guide", false));

        ServerHost.tap(overlay.findViewById(com.zaltatro.shortvideo.R.id.guide_skip));
        assertNull(content.findViewWithTag("DuanKuGuide"));
        assertFalse(GuideManager.isShowingGuide());

        // The next start (same stored state) fills the home tab without the guide.
        MainFrameActivity again = ServerHost.openHome();
        final RecyclerView rows = ServerHost.find(again.findViewById(android.R.id.content), RecyclerView.class);
        ServerHost.waitFor("the home tab's rows", () -> rows.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(((ViewGroup) again.findViewById(android.R.id.content)).findViewWithTag("DuanKuGuide"));
        assertFalse(GuideManager.isShowingGuide());
    }
}
