package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.modul.browser.ui.BrowserActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.modul.setting.ui.AppCacheFragment;
import com.zaltatro.fanxing.modul.setting.ui.DKFeedBackActivity;
import com.zaltatro.fanxing.modul.setting.ui.DKUserReportActivity;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.modul.setting.ui.SettingAboutActivity;
import com.zaltatro.fanxing.modul.setting.ui.SettingMainActivity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J21: settings show and clear the cache, open the agreements and the about page, and log out;
 * against the server, about checks for an update, and a logged-in user's feedback and report of a
 * video (from the player's share sheet) are sent, each with a picture from the device.
 */
@RunWith(RobolectricTestRunner.class)
public class J21SettingsTest {

    @BeforeClass
    public static void startServer() {
        ServerHost.start();
    }

    @Before
    public void noDesktopNatives() {
        GdxNativesLoader.disableNativesLoading = true;
    }

    @Test
    public void settingsCountAndClearCacheOpenAgreementsAboutUpdateFeedbackReportThenLogOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getCacheDir(), "j21.bin");
        // The device's gallery holds one picture (red, 300x200) for the feedback and the report.
        File picture = DeviceMedia.picture(new File(app.getExternalFilesDir(null), "screen.jpg"), "red", 300, 200);
        J22PhotoAlbumTest.DevicePictures.row = new Object[]{7, picture.getAbsolutePath(), picture.length(), 300, 200, "image/jpeg", 1L};
        Robolectric.setupContentProvider(J22PhotoAlbumTest.DevicePictures.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        // The start's and the login's requests keep their answers in the cache: the login waits for them.
        LoginHost.login(me, "lin", "lin-pass-1");
        emptyDir(app.getCacheDir());
        if (app.getExternalCacheDir() != null) {
            emptyDir(app.getExternalCacheDir());
        }
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();

        // The me page opens the settings through SettingMainActivity.start.
        SettingMainActivity.start(me, true);
        Intent open = shadowOf(me).getNextStartedActivity();
        ActivityController<SettingMainActivity> controller = Robolectric.buildActivity(SettingMainActivity.class, open).setup();
        final SettingMainActivity settings = controller.get();
        final TextView sizeText = (TextView) settings.findViewById(R.id.sv_settings_cache_file_size_tv);
        waitFor(textIs(sizeText, StringUtils.formatFileSize(2048)));
        assertEquals(settings.getString(R.string.sv_admin_logout_text),
                ((TextView) settings.findViewById(R.id.sv_id_settings_login_state_tv)).getText().toString());

        // Clear cache: its page counts the cache, and its button clears it.
        click(settings, R.id.sv_id_settings_clear_cache);
        Intent cachePage = shadowOf(settings).getNextStartedActivity();
        assertEquals(SVCommonFragmentActivity.class.getName(), cachePage.getComponent().getClassName());
        SVCommonFragmentActivity cacheActivity = Robolectric.buildActivity(SVCommonFragmentActivity.class, cachePage).setup().get();
        AppCacheFragment cacheFragment = null;
        for (Fragment f : cacheActivity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppCacheFragment) {
                cacheFragment = (AppCacheFragment) f;
            }
        }
        ViewGroup root = (ViewGroup) cacheFragment.getView();
        final TextView cacheSize = (TextView) root.getChildAt(0);
        final Button clear = (Button) root.getChildAt(1);
        waitFor(textIs(cacheSize, "缓存大小：" + Formatter.formatFileSize(cacheActivity, 2048)));
        assertTrue(clear.isEnabled());
        ServerHost.tap(clear);
        waitFor(textIs(cacheSize, "缓存大小：" + Formatter.formatFileSize(cacheActivity, 0)));
        assertFalse(cached.exists());
        assertFalse(clear.isEnabled());
        // Back on the settings, the size is counted again.
        controller.pause().resume();
        waitFor(textIs(sizeText, StringUtils.formatFileSize(0)));

        // The user agreement opens in the in-app browser.
        click(settings, R.id.fx_id_settings_user_agreement);
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("key_url").endsWith("/html/service.html"));
        click(settings, R.id.fx_id_settings_user_privacy);
        browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("key_url").endsWith("/html/privacy.html"));

        // About shows the app's version and channel.
        click(settings, R.id.fx_id_settings_about);
        Intent aboutIntent = shadowOf(settings).getNextStartedActivity();
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class, aboutIntent).setup().get();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertFalse(version == null || version.isEmpty());
        assertEquals(settings.getString(R.string.fx_settings_item_about_version_2, version),
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertEquals(AppGlobal.getChannelId() + ":" + AppGlobal.getFlag(),
                ((TextView) about.findViewById(R.id.channel_id)).getText().toString());

        // The server has version 2 (the app is 1): its description is offered; then it is current.
        click(about, R.id.about_check_upgrade_btn);
        ServerHost.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_message_txt) != null);
        assertEquals("New: music by singer, faster uploads", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.update_message_txt)).getText().toString());
        ServerHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ignore_update_btn));
        ServerHost.server().store().list("versions").get(0).addProperty("newVersion", 1);
        click(about, R.id.about_check_upgrade_btn);
        ServerHost.waitFor("the up-to-date toast", () -> "当前已是最新版本".equals(LoginHost.lastToast()));

        // Feedback: an empty text gets the code's answer; the typed text and contact reach the server.
        click(settings, R.id.fx_id_settings_feedback);
        open = shadowOf(settings).getNextStartedActivity();
        assertEquals(DKFeedBackActivity.class.getName(), open.getComponent().getClassName());
        DKFeedBackActivity feedback = Robolectric.buildActivity(DKFeedBackActivity.class, open).setup().get();
        click(feedback, R.id.dk_feedback_submit_btn);
        assertEquals(feedback.getString(R.string.fx_report_advise), LoginHost.lastToast());
        ServerHost.type((EditText) feedback.findViewById(R.id.dk_feedback_content_edit), "The music page is great");
        ServerHost.type((EditText) feedback.findViewById(R.id.dk_feedback_contact_edit), "13800000009");
        pickPicture(feedback);
        click(feedback, R.id.dk_feedback_submit_btn);
        ServerHost.waitFor("the feedback to be sent", feedback::isFinishing);
        assertEquals("发送反馈成功", LoginHost.lastToast());
        JsonObject kept = ServerHost.server().store().find("feedbacks", "content", "The music page is great");
        assertEquals("13800000009", kept.get("contact").getAsString());
        assertEquals("1001", kept.get("kugouId").getAsString());
        assertDevicePicture(kept.get("imgs").getAsString());

        // Report a video from the player's share sheet: a reason is picked and the text is sent.
        PageRouter.openVideoById(me, "702", "", "", 123);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ServerHost.tap(player.findViewById(R.id.fx_svp_share_iv));
        shadowOf(Looper.getMainLooper()).idle();
        ServerHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tip_offs_tv));
        DKUserReportActivity report = Robolectric.buildActivity(DKUserReportActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView reasons = (RecyclerView) report.findViewById(R.id.dk_user_report_type_rv);
        ServerHost.tap(reasons.findViewHolderForAdapterPosition(1).itemView);
        ServerHost.type((EditText) report.findViewById(R.id.dk_feedback_content_edit), "Copied from another app");
        pickPicture(report);
        click(report, R.id.dk_feedback_submit_btn);
        ServerHost.waitFor("the report to be sent", report::isFinishing);
        assertEquals("举报成功", LoginHost.lastToast());
        List<JsonObject> reports = ServerHost.server().store().findAll("reports", "videoId", "702");
        assertEquals(1, reports.size());
        assertEquals("3", reports.get(0).get("type").getAsString());
        assertEquals("Copied from another app", reports.get(0).get("content").getAsString());
        assertEquals("1001", reports.get(0).get("kugouId").getAsString());
        assertDevicePicture(reports.get(0).get("imgs").getAsString());

        // Log out: confirm, the session ends and the settings close.
        click(settings, R.id.sv_id_settings_login_action_btn);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        ServerHost.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserSession.isLoggedIn());
        assertTrue(settings.isFinishing());
    }

    /** A finger taps the screen's add tile and picks the device's picture in the picker. */
    private static void pickPicture(Activity screen) {
        RecyclerView tiles = (RecyclerView) screen.findViewById(R.id.dk_feedback_photo_rv);
        ServerHost.tap(tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dk_feedback_photo_layout));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, pick.intent).setup().get();
        RecyclerView pictures = (RecyclerView) select.findViewById(R.id.photo_list);
        ServerHost.waitFor("the device's pictures", () -> pictures.getAdapter().getItemCount() == 2
                && pictures.findViewHolderForAdapterPosition(1) != null);
        ServerHost.tap(pictures.findViewHolderForAdapterPosition(1).itemView);
        shadowOf(screen).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) screen.findViewById(R.id.dk_feedback_count_photo)).getText().toString());
    }

    /** The server gives the sent picture back whole: the bytes it kept, showing the device's picture. */
    private static void assertDevicePicture(String url) throws Exception {
        assertTrue(url, url.startsWith(ServerHost.server().url() + "/files/"));
        File fetched = File.createTempFile("j21", ".jpg");
        try (InputStream in = new URL(url).openStream()) {
            java.nio.file.Files.copy(in, fetched.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        JsonObject kept = ServerHost.server().store().find("files", "name", url.substring(url.lastIndexOf('/') + 1));
        assertEquals(kept.get("size").getAsLong(), fetched.length());
        assertEquals("300x200", DeviceMedia.size(fetched.getPath()));
        assertEquals("red", DeviceMedia.colour(fetched.getPath(), 150, 100));
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        for (View up = view; up.getParent() instanceof View; up = (View) up.getParent()) {
            if (up.getParent() instanceof android.widget.ScrollView) {
                // A person scrolls the page to the control first.
                LoginHost.reach(view);
                break;
            }
        }
        ServerHost.tap(view);
    }

    private static Callable<Boolean> textIs(final TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        };
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }

    private static void emptyDir(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                emptyDir(child);
            }
            child.delete();
        }
    }
}
