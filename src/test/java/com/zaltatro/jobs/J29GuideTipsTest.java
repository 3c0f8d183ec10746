package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.modul.mainframe.newhomepage.SvNewCategoryAdapter;
import com.zaltatro.fanxing.modul.mainframe.newhomepage.SvNewCategoryPage;
import com.zaltatro.guide.GuideManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.homepage.ui.HomePageFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new-user guide's step after the home tab's (J4): with the guide on, the beat card's template
 * page shows its tip (dk_guide_kadian_tips) over the template's player once it loads; a tap on the
 * highlighted player dismisses it and goes on to the picker, and the tip does not show again.
 */
@RunWith(RobolectricTestRunner.class)
public class J29GuideTipsTest {

    @BeforeClass
    public static void startServer() {
        ServerHost.start();
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ServerHost.server().store().find("users", "userid", 1001).addProperty("token", "token");
        UserSession.setLogin(1001L, "token");
        UserSession.setUserId(1001L);
        DeviceMedia.decoders();
    }

    @Test
    public void beatCardTipShowsOverThePlayerOnceAndATapGoesOn() throws Exception {
        MainFrameActivity home = ServerHost.openHome();
        SvNewCategoryPage page = null;
        for (Fragment f : ((HomePageFragment) home.getSupportFragmentManager().getFragments().get(0)).getChildFragmentManager().getFragments()) {
            if (f instanceof SvNewCategoryPage) {
                page = (SvNewCategoryPage) f;
            }
        }
        final RecyclerView rows = ServerHost.find(page.getView(), RecyclerView.class);
        ServerHost.waitFor("the home tab's rows", () -> rows.getAdapter().getItemCount() > 0);
        int card = ((SvNewCategoryAdapter) rows.getAdapter()).getFirstPositionOfType(1);
        rows.scrollToPosition(card);
        idle();
        // The home tab's guide was tapped (J4): the guide goes on, and its beat card opens.
        GuideManager.setShowingGuide(true);
        rows.findViewHolderForAdapterPosition(card).itemView.performClick();
        Activity beats = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewGroup content = (ViewGroup) beats.findViewById(android.R.id.content);
        idle();
        // Host: the device gives the template's video views their surfaces.
        giveSurfaces(content);
        idle();
        View guide = content.findViewWithTag("DuanKuGuide");
        assertNotNull(guide);
        View player = beats.findViewById(R.id.sv_player);
        assertTrue(ServerHost.texts(guide).contains("点这个卡点模板，一键做出卡点视频"));
        assertInside(guide.findViewById(R.id.guide_tips_layout), player);
        tap(guide, player);
        assertNull(content.findViewWithTag("DuanKuGuide"));
        // The tap goes on to the template's picker, which first asks whether the device can make it.
        ServerHost.waitFor("the picker's check", () -> ServerHost.server().requests().contains("GET /mfx-shortvideo/kadian/device/check"));

        // The beat card again: the tip has been seen and does not show again.
        rows.findViewHolderForAdapterPosition(card).itemView.performClick();
        Activity again = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        giveSurfaces(again.getWindow().getDecorView());
        idle();
        assertNull(((ViewGroup) again.findViewById(android.R.id.content)).findViewWithTag("DuanKuGuide"));
    }

    /** A tap at the middle of target, on the guide over it. */
    private static void tap(View guide, View target) {
        int[] g = new int[2];
        int[] t = new int[2];
        guide.getLocationOnScreen(g);
        target.getLocationOnScreen(t);
        float x = t[0] - g[0] + target.getWidth() / 2f;
        float y = t[1] - g[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The tip lies over the target on screen. */
    private static void assertInside(View tip, View target) {
        Rect t = new Rect();
        Rect v = new Rect();
        tip.getGlobalVisibleRect(v);
        target.getGlobalVisibleRect(t);
        assertTrue(v + " not on " + t, Rect.intersects(v, t));
    }

    private static void giveSurfaces(View v) {
        if (v instanceof TextureView && ((TextureView) v).getSurfaceTextureListener() != null) {
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), v.getWidth(), v.getHeight());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
