package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.topic.ui.TopicSelectActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserActivity;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.preupload.SvPreUploadFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J27: the publish form takes a title, a topic picked in TopicSelectActivity and a followed user
 * to mention; publishing runs
 * the background upload (export, covers, auth, multipart upload, save) against the server
 * replacement, home shows the upload's success, and the server keeps the file and the video at
 * the head of the feed's videos, the logged-in author's.
 */
@RunWith(RobolectricTestRunner.class)
public class J27PublishTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        ServerHost.start();
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The seed's user lin (1001) is logged in on this device.
        ServerHost.server().store().find("users", "userid", 1001).addProperty("token", "lin-token");
        UserSession.setLogin(1001L, "lin-token");
        UserSession.setUserId(1001L);
        DeviceMedia.decoders();
    }

    @Test
    public void publishUploadsTheVideoWithTopicAndTheServerKeepsIt() throws Exception {
        // A recording as the recorder leaves it: merged 2 s video and its cover.
        RecordSession session = SessionManager.getInstance().getSession(1);
        String merged = DeviceMedia.video(new File(session.generateMergePath()), "red", 540, 960, 2).getPath();
        session.setMergePath(merged);
        session.setVideoDuration(2000);
        session.setVideoCover(DeviceMedia.picture(new File(session.generateTempCoverPath()), "red", 540, 960).getPath());

        // The preview page's "next" opens the form.
        Activity preview = Robolectric.buildActivity(Activity.class).setup().get();
        SvPreUploadFragment.start(preview, new Bundle());
        Intent open = shadowOf(preview).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(SVFragContainerActivity.class.getClassLoader()
                .loadClass(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
        idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.dk_sv_cover_layout).getVisibility());

        // Topic: search "Cooking" in the picker and take the hit.
        form.findViewById(R.id.fx_sv_publish_topic).performClick();
        ShadowActivity.IntentForResult toTopic = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(TopicSelectActivity.class.getName(), toTopic.intent.getComponent().getClassName());
        TopicSelectActivity picker = Robolectric.buildActivity(TopicSelectActivity.class, toTopic.intent).setup().get();
        ListView topics = (ListView) picker.findViewById(R.id.fx_sv_topic_lv);
        ServerHost.waitFor("the topics", () -> topics.getAdapter().getCount() == 3);
        picker.findViewById(R.id.search_btn_ll).performClick();
        ((FXInputEditText) picker.findViewById(R.id.search_edit)).setText("Cooking");
        ServerHost.waitFor("the topic search", () -> topics.getAdapter().getCount() == 1);
        topics.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(toTopic.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Cooking at home", ((TextView) form.findViewById(R.id.fx_sv_publish_topic)).getText().toString());

        // @-users: the users lin follows; Mei is picked and "完成" hands her back.
        form.findViewById(R.id.dk_sv_publish_atuser_tv).performClick();
        ShadowActivity.IntentForResult toAt = shadowOf(form).getNextStartedActivityForResult();
        AtUserActivity at = Robolectric.buildActivity(AtUserActivity.class, toAt.intent).setup().get();
        ListView follows = (ListView) findView(at.getWindow().getDecorView(), ListView.class);
        ServerHost.waitFor("the followed users", () -> follows.getAdapter().getCount() == 1);
        follows.performItemClick(null, 0, 0);
        at.findViewById(R.id.sv_at_confirm_btn).performClick();
        shadowOf(form).receiveResult(toAt.intent, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
        assertEquals("Mei Sings", ((TextView) form.findViewById(R.id.dk_sv_publish_atuser_tv)).getText().toString());

        // Title, then publish: the form leaves for home, which shows the upload till it is done.
        ((EditText) form.findViewById(R.id.fx_sv_publish_desc_edit_text)).setText("Sunset run");
        form.findViewById(R.id.fx_sv_publish_confirm_btn).performClick();
        idle();
        assertTrue(form.isFinishing());
        Intent toHome = shadowOf(form).getNextStartedActivity();
        while (!MainFrameActivity.class.getName().equals(toHome.getComponent().getClassName())) {
            toHome = shadowOf(form).getNextStartedActivity();
        }
        Activity home = Robolectric.buildActivity(MainFrameActivity.class, toHome).setup().get();
        // The export renders every frame, so the upload takes a while.
        waitLong("the upload to finish", () -> SessionManager.getInstance().getSession(0) == null
                && ServerHost.server().store().find("videos", "title", "Sunset run") != null);
        idle();
        TextView done = (TextView) home.findViewById(R.id.fx_sv_publish_succeed_little_txt);
        assertNotNull(done);
        assertTrue(done.isShown());
        assertEquals(app.getString(R.string.fx_sv_publish_succeed), done.getText().toString());

        // The server keeps the exported file and the video, first in the videos, lin's, in the topic.
        JsonObject video = ServerHost.server().store().list("videos").get(0);
        assertEquals("Sunset run", video.get("title").getAsString());
        assertEquals(1001L, video.get("kugou_id").getAsLong());
        assertEquals("303", video.get("topic_id").getAsString());
        assertEquals("1002", video.get("at_kugou_ids").getAsString());
        File fetched = new File(app.getCacheDir(), "fetched.mp4");
        try (InputStream in = new URL(video.get("link").getAsString()).openStream()) {
            java.nio.file.Files.copy(in, fetched.toPath());
        }
        assertEquals(2.0, DeviceMedia.seconds(fetched.getPath()), 0.2);
        assertTrue(new URL(video.get("cover").getAsString()).openConnection().getContentLength() > 0);
    }

    static View findView(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findView(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Like ServerHost.waitFor, for up to 2 minutes. */
    static void waitLong(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + "; server saw " + ServerHost.server().requests(),
                    System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
