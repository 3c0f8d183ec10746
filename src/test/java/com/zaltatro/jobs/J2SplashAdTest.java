package com.zaltatro.jobs;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.Gson;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.fanxing.splash.ui.SplashShowActivity;
import com.zaltatro.shortvideoapp.AppResources;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: a cached, valid splash ad is shown over the home screen, then the splash goes on to home. */
@RunWith(RobolectricTestRunner.class)
public class J2SplashAdTest {

    @Before
    public void noDesktopNatives() {
        GdxNativesLoader.disableNativesLoading = true;
    }

    @Test
    public void cachedSplashAdShowsOverHomeThenCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // What an earlier run downloaded and stored: a picture on disk and its entity, valid now.
        File dir = new File(app.getFilesDir(), "splash");
        dir.mkdirs();
        File picture = new File(dir, "ad.img");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        SvSplashImageEntity stored = new SvSplashImageEntity();
        stored.id = 7;
        stored.action_id = 77;
        stored.img = "http://example.invalid/ad.png";
        stored.start_time = System.currentTimeMillis() / 1000 - 60;
        stored.end_time = System.currentTimeMillis() / 1000 + 3600;
        stored.localFilePath = picture.getAbsolutePath();
        app.getSharedPreferences("fx_splash_ad", Context.MODE_PRIVATE).edit()
                .putString("splash_entity", new Gson().toJson(stored)).commit();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(AppResources.Id.privacy_notice_dialog_agree).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFrameActivity.class.getName(), home.getComponent().getClassName());
        MainFrameActivity mainFrame = Robolectric.buildActivity(MainFrameActivity.class, home).setup().get();

        // The home screen asks the routed "SplashHelper" to show the ad screen.
        Intent adIntent = null;
        for (Intent next = shadowOf(mainFrame).getNextStartedActivity(); next != null;
             next = shadowOf(mainFrame).getNextStartedActivity()) {
            if (next.getComponent() != null && SplashShowActivity.class.getName().equals(next.getComponent().getClassName())) {
                adIntent = next;
            }
        }
        assertNotNull("the ad screen opens over home", adIntent);
        // The skip ring redraws every 10 ms; the host's frames would move its clock past the 3 s
        // countdown on each draw, so frames wait and the clock moves only as the test says.
        ShadowChoreographer.setPaused(true);
        SplashShowActivity ad = Robolectric.buildActivity(SplashShowActivity.class, adIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View splashView = ad.findViewById(AppResources.Id.splash_view);
        assertEquals(View.VISIBLE, splashView.getVisibility());
        assertFalse(ad.isFinishing());

        // The skip ring counts 3 s down; then the ad screen closes and home is on screen again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ad.isFinishing());
        assertFalse(mainFrame.isFinishing());
    }
}
