package com.zaltatro.jobs;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.modul.browser.ui.BrowserActivity;
import com.zaltatro.fanxing.splash.manager.SplashAdManager;
import com.zaltatro.fanxing.splash.ui.ProgressTextView;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.fanxing.splash.ui.SplashShowActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2: the first start fetches the splash ad from the server and downloads its picture; the next
 * start shows it over the home screen for its 3 s, skip closes it, a tap opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class J2SplashAdTest {

    @BeforeClass
    public static void startServer() {
        GdxNativesLoader.disableNativesLoading = true;
        ServerHost.start();
    }

    @Test
    public void splashAdFromTheServerShowsForItsTimeThenSkipAndTapWork() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        JsonObject seeded = ServerHost.server().store().list("splashes").get(0);

        launch();
        ServerHost.waitFor("the ad picture", () -> SplashAdManager.getInstance().getCachedSplash(app) != null);
        assertEquals(seeded.get("id").getAsLong(), SplashAdManager.getInstance().getCachedSplash(app).id);

        // The next start passes the stored ad to home, which opens the ad screen over itself.
        MainFrameActivity mainFrame = Robolectric.buildActivity(MainFrameActivity.class, launch()).setup().get();
        Intent adIntent = null;
        for (Intent next = shadowOf(mainFrame).getNextStartedActivity(); next != null;
             next = shadowOf(mainFrame).getNextStartedActivity()) {
            if (SplashShowActivity.class.getName().equals(next.getComponent().getClassName())) {
                adIntent = next;
            }
        }
        assertNotNull("the ad screen opens over home", adIntent);

        SplashShowActivity ad = show(adIntent);
        ImageView picture = (ImageView) ad.findViewById(R.id.ad_image_iv);
        // The downloaded picture, at the server's size.
        assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(ad.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ad.isFinishing());
        assertFalse(mainFrame.isFinishing());

        ad = show(adIntent);
        ServerHost.tap(ServerHost.find(ad.getWindow().getDecorView(), ProgressTextView.class));
        assertTrue(ad.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ad = show(adIntent);
        picture = (ImageView) ad.findViewById(R.id.ad_image_iv);
        ServerHost.tap(picture);
        Intent page = shadowOf(ad).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Store.str(seeded, "action_url"), page.getStringExtra("key_url"));
        assertTrue(ad.isFinishing());
    }

    /** Starts the launcher (agreeing to the privacy notice the first time) and returns the home intent. */
    private static Intent launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            ServerHost.tap(consent.findViewById(R.id.privacy_notice_dialog_agree));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFrameActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    private static SplashShowActivity show(Intent adIntent) {
        SplashShowActivity ad = Robolectric.buildActivity(SplashShowActivity.class, adIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ad.findViewById(R.id.splash_view).getVisibility());
        assertFalse(ad.isFinishing());
        return ad;
    }
}
