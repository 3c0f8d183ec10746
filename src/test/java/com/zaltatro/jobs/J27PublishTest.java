package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.preview.PublishPresenter;
import com.zaltatro.fanxing.shortvideo.publish.CoverSelectActivity;
import com.zaltatro.fanxing.shortvideo.topic.ui.TopicSelectActivity;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploadManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.atuser.AtUserActivity;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.preupload.PublishShortVideoActivity;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.module.record.recordopt.presenter.RecordPresenter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J27: the publish form takes a title, a topic picked in TopicSelectActivity, a followed user
 * to mention and a frame picked as cover; publishing runs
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
        ServerHost.clearTapGuard();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // Each test starts on a device nobody is logged in on (the host keeps the app's statics between tests).
        UserSession.clear();
        DeviceMedia.decoders();
    }

    @Test
    public void publishUploadsTheVideoWithTopicAndTheServerKeepsIt() throws Exception {
        Activity form = openForm();
        assertEquals(View.VISIBLE, form.findViewById(R.id.dk_sv_cover_layout).getVisibility());

        // Topic: search "Cooking" in the picker and take the hit.
        ServerHost.tap(form.findViewById(R.id.fx_sv_publish_topic));
        ShadowActivity.IntentForResult toTopic = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(TopicSelectActivity.class.getName(), toTopic.intent.getComponent().getClassName());
        TopicSelectActivity picker = Robolectric.buildActivity(TopicSelectActivity.class, toTopic.intent).setup().get();
        ListView topics = (ListView) picker.findViewById(R.id.fx_sv_topic_lv);
        ServerHost.waitFor("the topics", () -> topics.getAdapter().getCount() == 3);
        ServerHost.tap(picker.findViewById(R.id.search_btn_ll));
        ServerHost.type(((FXInputEditText) picker.findViewById(R.id.search_edit)).getEditText(), "Cooking");
        ServerHost.waitFor("the topic search", () -> topics.getAdapter().getCount() == 1);
        ServerHost.tap(topics.getChildAt(0));
        // The list takes the tap once its pressed state has shown.
        idle();
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(toTopic.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Cooking at home", ((TextView) form.findViewById(R.id.fx_sv_publish_topic)).getText().toString());

        // @-users: the users lin follows; Mei is picked and "完成" hands her back.
        ServerHost.tap(form.findViewById(R.id.dk_sv_publish_atuser_tv));
        ShadowActivity.IntentForResult toAt = shadowOf(form).getNextStartedActivityForResult();
        AtUserActivity at = Robolectric.buildActivity(AtUserActivity.class, toAt.intent).setup().get();
        ListView follows = (ListView) findView(at.getWindow().getDecorView(), ListView.class);
        ServerHost.waitFor("the followed users", () -> follows.getAdapter().getCount() == 1);
        ServerHost.tap(follows.getChildAt(0));
        idle();
        ServerHost.tap(at.findViewById(R.id.sv_at_confirm_btn));
        shadowOf(form).receiveResult(toAt.intent, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
        assertEquals("Mei Sings", ((TextView) form.findViewById(R.id.dk_sv_publish_atuser_tv)).getText().toString());

        // Cover: the picker opens on the video; the frame at 1 s is made the cover and shows on the form.
        ServerHost.tap(form.findViewById(R.id.dk_sv_cover_layout));
        ShadowActivity.IntentForResult toCover = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CoverSelectActivity.class.getName(), toCover.intent.getComponent().getClassName());
        CoverSelectActivity covers = Robolectric.buildActivity(CoverSelectActivity.class, toCover.intent).setup().get();
        SeekBar at1s = (SeekBar) covers.findViewById(R.id.dk_sv_cover_select_seekbar);
        // The bar spans the merged take (3.5 s as the encoder leaves it) less the last 100 ms.
        assertEquals(3400, at1s.getMax(), 100);
        // A finger puts the thumb at 1 s: down and up on the track where 1000 of its max lies.
        ServerHost.slide(at1s, 1000);
        assertTrue("thumb at " + at1s.getProgress(), Math.abs(at1s.getProgress() - 1000) <= 50);
        ServerHost.tap(covers.findViewById(R.id.dk_sv_cover_select_done));
        ServerHost.waitFor("the cover", covers::isFinishing);
        shadowOf(form).receiveResult(toCover.intent, shadowOf(covers).getResultCode(), shadowOf(covers).getResultIntent());
        String cover = SessionManager.getInstance().getSession(0).getVideoCover();
        assertEquals(shadowOf(covers).getResultIntent().getStringExtra(PublishPresenter.KEY_COVER_PATH), cover);
        byte[] coverBytes = java.nio.file.Files.readAllBytes(new File(cover).toPath());
        assertTrue(coverBytes.length > 2 && coverBytes[0] == (byte) 0xFF && coverBytes[1] == (byte) 0xD8);

        // Title, then publish: the form leaves for home, which shows the upload till it is done.
        ServerHost.type((EditText) form.findViewById(R.id.fx_sv_publish_desc_edit_text), "Sunset run");
        ServerHost.tap(form.findViewById(R.id.fx_sv_publish_confirm_btn));
        idle();
        Activity home = openHome(form);
        // The export renders every frame, so the upload takes a while.
        waitLong("the upload to finish", () -> SessionManager.getInstance().getSession(0) == null
                && ServerHost.server().store().find("videos", "title", "Sunset run") != null);
        idle();
        TextView done = (TextView) home.findViewById(R.id.fx_sv_publish_succeed_little_txt);
        assertNotNull(done);
        assertTrue(done.isShown());
        assertEquals(app.getString(R.string.fx_sv_publish_succeed), done.getText().toString());
        ServerHost.tap(home.findViewById(R.id.fx_sv_publish_succeed_exit));
        idle();
        assertFalse(VideoUploadManager.getInstance().isViewShowing());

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
        assertEquals(3.5, DeviceMedia.seconds(fetched.getPath()), 0.3);
        try (InputStream in = new URL(video.get("cover").getAsString()).openStream()) {
            assertTrue(java.util.Arrays.equals(coverBytes, readAll(in)));
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void emptyTitleBoundTopicAndUnreachableServerGetTheCodesAnswers() throws Exception {
        Activity form = openForm();
        // No title: the form asks for one and nothing is published.
        ServerHost.tap(form.findViewById(R.id.fx_sv_publish_confirm_btn));
        idle();
        assertEquals("请填写标题", lastToast());
        assertFalse(form.isFinishing());
        assertFalse(VideoUploadManager.getInstance().isUploading());

        // A topic bound to its songs can't be taken by a video without one of them.
        ServerHost.tap(form.findViewById(R.id.fx_sv_publish_topic));
        ShadowActivity.IntentForResult toTopic = shadowOf(form).getNextStartedActivityForResult();
        TopicSelectActivity picker = Robolectric.buildActivity(TopicSelectActivity.class, toTopic.intent).setup().get();
        ListView topics = (ListView) picker.findViewById(R.id.fx_sv_topic_lv);
        ServerHost.waitFor("the topics", () -> topics.getAdapter().getCount() == 3);
        ServerHost.tap(topics.getChildAt(0));
        // The list takes the tap once its pressed state has shown.
        idle();
        assertEquals("该特殊话题需要使用指定歌曲作为背景音乐才能参与哦", lastToast());
        assertFalse(picker.isFinishing());

        // The server can't be reached (the app's setting names a port nothing listens on): the
        // upload fails on home, which offers to publish again; once the server is back, it does.
        String server = System.getProperty(ConfigKeys.SERVER_PROPERTY);
        ServerSocket closed = new ServerSocket(0);
        System.setProperty(ConfigKeys.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        View dialog;
        Activity home;
        try {
            ServerHost.type((EditText) form.findViewById(R.id.fx_sv_publish_desc_edit_text), "Rainy day");
            ServerHost.tap(form.findViewById(R.id.fx_sv_publish_confirm_btn));
            idle();
            home = openHome(form);
            // Home's first resume with lin logged in (the host resumes no home after her login)
            // offers the recording being published as unfinished work: the person declines.
            ServerHost.answer(home.getWindow().getDecorView(), "取消");
            // The app retries each request before it gives up (about three minutes at most).
            waitLong("the upload's failure", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新发布") != null);
            dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertNotNull(findText(dialog, app.getString(R.string.fx_sv_publish_failed_dialog)));
        } finally {
            System.setProperty(ConfigKeys.SERVER_PROPERTY, server);
        }
        ServerHost.tap(findText(dialog, "重新发布"));
        waitLong("the upload to finish", () -> ServerHost.server().store().find("videos", "title", "Rainy day") != null
                && !VideoUploadManager.getInstance().isUploading());
        idle();
        ServerHost.tap(home.findViewById(R.id.fx_sv_publish_succeed_exit));
        idle();
    }

    /** The text of the latest toast (the app's toasts carry their own text view). */
    private String lastToast() {
        java.util.List<android.widget.Toast> shown = shadowOf(app).getShownToasts();
        View v = shown.isEmpty() ? null : shown.get(shown.size() - 1).getView();
        return v == null ? null : ((TextView) findView(v, TextView.class)).getText().toString();
    }

    /** A text view showing exactly text, or null. */
    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Home's "+" opens the recorder (lin logs in on the way); one 3.5 s take (a 2 s one is too short for "done")
     * is recorded while the record button is held; "done" opens the preview page, whose "next" opens the form.
     */
    private Activity openForm() throws Exception {
        FxShortVideoRecorderActivity recorder = J23RecordTest.openRecorder();
        RecordPresenter presenter = (RecordPresenter) J23RecordTest.field(recorder, "pageController");
        Intent toPreview = J23RecordTest.recordTake(recorder, presenter);
        PublishShortVideoActivity preview = Robolectric.buildActivity(PublishShortVideoActivity.class, toPreview).setup().get();
        idle();
        ServerHost.tap(preview.findViewById(R.id.sv_publish_next_btn));
        Intent open = shadowOf(preview).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
        idle();
        return form;
    }

    /** The form has left for home, back to the home that is there: home as the app opens it. */
    static Activity openHome(Activity form) {
        assertTrue(form.isFinishing());
        Intent toHome = shadowOf(form).getNextStartedActivity();
        while (!MainFrameActivity.class.getName().equals(toHome.getComponent().getClassName())) {
            toHome = shadowOf(form).getNextStartedActivity();
        }
        int back = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(back, toHome.getFlags() & back);
        return Robolectric.buildActivity(MainFrameActivity.class, toHome).setup().get();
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

    /**
     * Like ServerHost.waitFor, for up to 4 minutes; the clock moves on as it does on a device, since
     * an export's threads (a video clip's decoder, the GL thread) post delayed messages.
     */
    static void waitLong(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 240000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + "; server saw " + ServerHost.server().requests(),
                    System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
