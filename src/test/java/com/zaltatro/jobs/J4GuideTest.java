package com.zaltatro.jobs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.guide.GuideActivity;
import com.zaltatro.guide.GuideManager;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.AppResources;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: the first-run guide screen, and the new-user guide overlay that shows once and is remembered. */
@RunWith(RobolectricTestRunner.class)
public class J4GuideTest {

    @Before
    public void noDesktopNatives() {
        GdxNativesLoader.disableNativesLoading = true;
    }

    @Test
    public void firstRunGuideOpensThenNewUserGuideShowsOnceAndIsRemembered() {
        Application app = RuntimeEnvironment.getApplication();
        // The first-run guide screen.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent(app, GuideActivity.class)).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(AppResources.Id.guide_pager);
        assertNotNull(pager.getAdapter());
        // This build ships no guide pictures: no pages, so the dots are hidden.
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(View.GONE, guide.findViewById(AppResources.Id.guide_indicator).getVisibility());
        guide.onBackPressed();
        assertTrue(guide.isFinishing());

        // The user was put in the guide group (1) on an earlier launch.
        SpUtils.put(AppGlobal.getApplication(), "key_random_show_guide", 1);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        View target = main.findViewById(com.zaltatro.shortvideoapp.R.id.homepage_tabbar);
        final int[] actions = {0};
        GuideManager.GuideListener listener = new GuideManager.GuideListener() {
            @Override
            public void onAction() {
                actions[0]++;
            }
        };
        assertFalse(GuideManager.hasShownGuide());

        GuideManager.showNewUserGuide(main, target, listener);
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = content.findViewWithTag("DuanKuGuide");
        assertNotNull(overlay);
        assertTrue(GuideManager.isShowingGuide());
        // Remembered at once in the app's preferences.
        assertTrue(AppGlobal.getApplication().getSharedPreferences(SpUtils.FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean("key_have_show_guide", false));

        overlay.findViewById(com.zaltatro.shortvideo.R.id.guide_skip).performClick();
        assertNull(content.findViewWithTag("DuanKuGuide"));
        assertFalse(GuideManager.isShowingGuide());
        assertEquals(0, actions[0]);

        // Next time (another screen, same stored state) the guide does not show again.
        MainFrameActivity again = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        GuideManager.showNewUserGuide(again, again.findViewById(com.zaltatro.shortvideoapp.R.id.homepage_tabbar), listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ViewGroup) again.findViewById(android.R.id.content)).findViewWithTag("DuanKuGuide"));
        assertFalse(GuideManager.isShowingGuide());
    }
}
