package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.ui.VideoEditActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J29: the beat-sync editor, opened through the route "VideoEditActivity" with the session that
 * PageRouter/SessionManager prepare from two imported pictures; its split, swap and trim panels
 * open and change the session's clips; "发布" leads to the publish form, and publishing makes the
 * video from the edited clips and the song and puts it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class J29BeatEditTest {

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
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ServerHost.server().store().find("users", "userid", 1001).addProperty("token", "token");
        UserSession.setLogin(1001L, "token");
        UserSession.setUserId(1001L);
        DeviceMedia.decoders();
    }

    @Test
    public void editorOpensWithSessionAndPanelsChangeIt() throws Exception {
        List<ImportMaterial> materials = new ArrayList<ImportMaterial>();
        for (int i = 0; i < 2; i++) {
            ImportMaterial m = new ImportMaterial();
            File f = DeviceMedia.picture(new File(app.getFilesDir(), "pic" + i + ".jpg"), i == 0 ? "yellow" : "cyan", 540, 960);
            m.originalPath = f.getAbsolutePath();
            // As the picker's import leaves a picture this small: its copy is the clip's file.
            m.mergePath = m.originalPath;
            // The host decodes no media: its metadata reader is told the clip's length.
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(m.originalPath,
                    android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            m.isImageType = true;
            m.duration = 3000;
            m.endTime = 3000;
            m.width = 540;
            m.height = 960;
            materials.add(m);
        }
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        RecordSession session = SessionManager.getInstance().getSession(2);
        com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity song = new com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity();
        song.song_name = "Beat Song";
        File mp3 = DeviceMedia.song(new File(app.getFilesDir(), "song.mp3"), 10);
        song.path = mp3.getAbsolutePath();
        PageRouter.prepareRecordSession(page, session, materials, null, 1, song);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), intent.getComponent().getClassName());
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        idle();
        assertFalse(editor.isFinishing());
        android.support.v7.widget.RecyclerView funcs = (android.support.v7.widget.RecyclerView) editor.findViewById(R.id.sv_video_edit_fun_recycleview);
        assertEquals("单段编辑", optionName(funcs, 0));
        funcs.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        List<VideoEditPlayParam> clips = session.getBeatEntity().mEditPlayParamList;
        assertEquals(2, clips.size());

        // Split (切割): drag the cursor to the middle of the first 3 s clip, cut, confirm.
        assertEquals("切割", optionName(funcs, 3));
        funcs.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        View ok = editor.findViewById(R.id.sv_video_edit_split_ok);
        assertTrue(ok.isShown());
        View cut = editor.findViewById(R.id.sv_video_split_view);
        float x = cut.getWidth() / 2f;
        cut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        cut.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
        idle();
        editor.findViewById(R.id.sv_video_split_btn).performClick();
        ok.performClick();
        idle();
        assertEquals(3, clips.size());
        assertEquals(1500, clips.get(0).duration);
        assertEquals(1500, clips.get(1).duration);
        assertEquals(3000, clips.get(2).duration);

        // Swap (调序): the panel lists the three clips; confirming keeps them, the first selected.
        assertEquals("调序", optionName(funcs, 4));
        funcs.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle();
        RecyclerView swap = (RecyclerView) editor.findViewById(R.id.rv_swap);
        assertTrue(swap.isShown());
        assertEquals(3, swap.getAdapter().getItemCount());
        editor.findViewById(R.id.sv_swap_ok).performClick();
        idle();
        assertFalse(swap.isShown());
        assertEquals(3, clips.size());
        assertTrue(clips.get(0).isSelect);

        // Trim (截取): the panel opens on the selected 1.5 s clip.
        assertEquals("截取", optionName(funcs, 0));
        funcs.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        TextView selected = (TextView) editor.findViewById(R.id.sv_filter_select_time);
        assertTrue(selected.isShown());
        assertEquals("已选1.5s", selected.getText().toString());
        assertEquals("1.5s", ((TextView) editor.findViewById(R.id.sv_filter_end_time)).getText().toString());

        // "发布" fills the session and opens the publish form; publishing makes the video from the
        // edited clips and the song, and the server keeps it.
        editor.findViewById(R.id.sv_video_edit_merge).performClick();
        idle();
        Intent toForm = shadowOf(editor).getNextStartedActivity();
        while (toForm.getStringExtra("KEY_FRAG_CLASS") == null) {
            toForm = shadowOf(editor).getNextStartedActivity();
        }
        Activity form = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(toForm.getComponent().getClassName()).asSubclass(Activity.class), toForm).setup().get();
        idle();
        ((EditText) form.findViewById(R.id.fx_sv_publish_desc_edit_text)).setText("Two pictures, one beat");
        form.findViewById(R.id.fx_sv_publish_confirm_btn).performClick();
        idle();
        J27PublishTest.openHome(form);
        J27PublishTest.waitLong("the upload to finish",
                () -> ServerHost.server().store().find("videos", "title", "Two pictures, one beat") != null);
        JsonObject video = ServerHost.server().store().find("videos", "title", "Two pictures, one beat");
        File published = new File(app.getCacheDir(), "published.mp4");
        try (InputStream in = new URL(video.get("link").getAsString()).openStream()) {
            Files.copy(in, published.toPath());
        }
        assertEquals(6.0, DeviceMedia.seconds(published.getPath()), 0.3);
        assertEquals("video,audio", DeviceMedia.streams(published.getPath()));
    }

    private static String optionName(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.sv_video_eidt_option_name)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
