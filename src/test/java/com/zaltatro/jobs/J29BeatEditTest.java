package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.ui.VideoEditActivity;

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
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J29: a beat-sync video from the beat tab: "使用" on the selected beat opens the picker, whose two
 * picked pictures and video (and the beat's song, and the dynamic resources the app waits for) open the
 * editor on a clip per item; in its swap panel a finger drags the first clip to the third place
 * and a filter is picked; the 配乐 panel, listing the server's beat songs, tries a song and cancels,
 * then changes the song; "发布" leads to the publish form, and publishing makes the video from the
 * edited clips and the song and puts it on the server, named with its song.
 */
@RunWith(RobolectricTestRunner.class)
public class J29BeatEditTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        // With the server's filters, whose package is the dynamic resource the beat's song waits for.
        ServerHost.start("stubs/server/filters.json");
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
    public void beatFromTheTabIsPickedEditedAndPublished() throws Exception {
        // Two pictures and a 3 s video (the newest) on the device.
        J25LocalVideoImportTest.DeviceMediaStore store = Robolectric.setupContentProvider(
                J25LocalVideoImportTest.DeviceMediaStore.class, "media");
        for (int i = 0; i < 2; i++) {
            store.add(DeviceMedia.picture(new File(app.getFilesDir(), "pic" + i + ".jpg"), i == 0 ? "yellow" : "cyan", 540, 960), 0, 540, 960, 10L - i);
        }
        store.add(DeviceMedia.video(new File(app.getFilesDir(), "clip.mp4"), "magenta", 540, 960, 3), 3000, 540, 960, 11L);
        // The beat tab, as the home screen's beat card opens it, lists the server's beats with the
        // first (Summer Steps) selected; "使用" on it opens the picker.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouter.openBeatEntity(home, null, 2, "6");
        Activity tab = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ServerHost.settle();
        assertTrue(ServerHost.texts(tab.getWindow().getDecorView()).containsAll(Arrays.asList("Summer Steps", "Night Train")));
        ServerHost.tap(tab.findViewById(R.id.tv_use_temp));
        ServerHost.settle();
        Activity picker = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        ServerHost.settle();

        // The three items ("全部" lists them) are ticked and applied: the song comes down and the
        // editor opens on a clip per item, each lasting 2 s (the song's beats fall at 2 s, 4 s).
        ServerHost.tap(picker.findViewById(R.id.fl_all_type));
        final RecyclerView[] found = new RecyclerView[1];
        ServerHost.waitFor("the device's media", () -> (found[0] = (RecyclerView) picker.findViewById(R.id.container)
                .findViewById(R.id.recyclerview)) != null && found[0].getAdapter() != null && found[0].getAdapter().getItemCount() == 3);
        RecyclerView grid = found[0];
        for (int i = 0; i < 3; i++) {
            ServerHost.tap(grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.check_view));
        }
        ServerHost.tap(picker.findViewById(R.id.button_apply));
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class,
                ServerHost.nextStarted(picker, VideoEditActivity.class)).setup().get();
        idle();
        assertFalse(editor.isFinishing());
        // The player is shown at 9:16 inside its place.
        View player = editor.findViewById(R.id.sv_video_edit_cur_player);
        assertEquals(player.getHeight() * 9f / 16f, player.getWidth(), 1f);
        RecordSession session = SessionManager.getInstance().getSession(4);
        assertEquals("Summer Steps", session.getBeatEntity().audio.audio_name);
        List<VideoEditPlayParam> clips = session.getBeatEntity().mEditPlayParamList;
        assertEquals(3, clips.size());
        assertEquals(2000, clips.get(0).duration);
        assertEquals(2000, clips.get(1).duration);
        assertTrue(clips.get(0).originalPath.endsWith("clip.mp4"));
        assertTrue(clips.get(1).originalPath.endsWith("pic0.jpg"));
        assertTrue(clips.get(2).originalPath.endsWith("pic1.jpg"));
        RecyclerView funcs = (RecyclerView) editor.findViewById(R.id.sv_video_edit_fun_recycleview);
        assertEquals("单段编辑", optionName(funcs, 0));
        ServerHost.tap(funcs.findViewHolderForAdapterPosition(0).itemView);
        idle();

        // Swap (调序): the panel lists the three clips; a long press drags the first to the third
        // place, and confirming keeps the new order on the beats, the first selected.
        assertEquals("调序", optionName(funcs, 4));
        ServerHost.tap(funcs.findViewHolderForAdapterPosition(4).itemView);
        idle();
        RecyclerView swap = (RecyclerView) editor.findViewById(R.id.rv_swap);
        assertTrue(swap.isShown());
        assertEquals(3, swap.getAdapter().getItemCount());
        View first = swap.findViewHolderForAdapterPosition(0).itemView;
        ServerHost.longPressDrag(first, 2.25f * first.getWidth(), 0);
        ServerHost.tap(editor.findViewById(R.id.sv_swap_ok));
        idle();
        assertFalse(swap.isShown());
        assertEquals(3, clips.size());
        assertTrue(clips.get(0).originalPath.endsWith("pic0.jpg"));
        assertTrue(clips.get(1).originalPath.endsWith("pic1.jpg"));
        assertTrue(clips.get(2).originalPath.endsWith("clip.mp4"));
        assertTrue(clips.get(0).isSelect);
        assertEquals(2000, clips.get(1).duration);

        // Filter (滤镜): the panel lists "无" and the server's filters; 花语 is picked and kept.
        funcs.scrollToPosition(6);
        idle();
        assertEquals("滤镜", optionName(funcs, 6));
        ServerHost.tap(funcs.findViewHolderForAdapterPosition(6).itemView);
        idle();
        View filters = editor.findViewById(R.id.sv_video_edit_filter_listview);
        assertTrue(ServerHost.texts(filters).containsAll(Arrays.asList("无", "花语", "胶片")));
        ServerHost.tap(J27PublishTest.findText(filters, "花语"));
        ServerHost.tap(editor.findViewById(R.id.sv_filter_ok));
        assertEquals("花语", session.getFilterData().getName());

        // 配乐 (back in the first list): the panel lists the beat's song and the server's other
        // beat songs. Night Train is tried (its song comes down, the clips are re-cut to 3 s) and
        // 取消 puts the card's song and its cuts back; 配乐 is opened again, and Night Train is
        // chosen (its song comes down) and kept.
        ServerHost.tap(editor.findViewById(R.id.sv_video_edit_sub_func_back));
        idle();
        assertEquals("配乐", optionName(funcs, 1));
        ServerHost.tap(funcs.findViewHolderForAdapterPosition(1).itemView);
        final RecyclerView songs = (RecyclerView) editor.findViewById(R.id.videoedit_change_audio_recyclerview);
        ServerHost.waitFor("the beat songs", () -> ServerHost.listTexts(songs).containsAll(Arrays.asList("Summer Steps", "Night Train")));
        ServerHost.tap((View) J27PublishTest.findText(songs, "Night Train").getParent());
        ServerHost.waitFor("Night Train tried", () -> "Night Train".equals(session.getBeatEntity().audio.audio_name));
        assertEquals(3000, clips.get(1).duration);
        ServerHost.tap(editor.findViewById(R.id.sv_videoedit_change_music_cancel));
        idle();
        assertFalse(songs.isShown());
        assertEquals("Summer Steps", session.getBeatEntity().audio.audio_name);
        assertEquals(2000, clips.get(1).duration);
        ServerHost.tap(funcs.findViewHolderForAdapterPosition(1).itemView);
        idle();
        ServerHost.tap((View) J27PublishTest.findText(songs, "Night Train").getParent());
        ServerHost.waitFor("Night Train chosen", () -> "Night Train".equals(session.getBeatEntity().audio.audio_name));
        ServerHost.tap(editor.findViewById(R.id.sv_videoedit_change_music_confirm));
        idle();

        // "发布" fills the session and opens the publish form; publishing makes the video from the
        // edited clips and the song, and the server keeps it.
        ServerHost.tap(editor.findViewById(R.id.sv_video_edit_merge));
        idle();
        Intent toForm = shadowOf(editor).getNextStartedActivity();
        while (toForm.getStringExtra("KEY_FRAG_CLASS") == null) {
            toForm = shadowOf(editor).getNextStartedActivity();
        }
        Activity form = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(toForm.getComponent().getClassName()).asSubclass(Activity.class), toForm).setup().get();
        idle();
        ServerHost.type((EditText) form.findViewById(R.id.fx_sv_publish_desc_edit_text), "Pictures and a video, one beat");
        ServerHost.tap(form.findViewById(R.id.fx_sv_publish_confirm_btn));
        idle();
        J27PublishTest.openHome(form);
        J27PublishTest.waitLong("the upload to finish",
                () -> ServerHost.server().store().find("videos", "title", "Pictures and a video, one beat") != null);
        JsonObject video = ServerHost.server().store().find("videos", "title", "Pictures and a video, one beat");
        File published = new File(app.getCacheDir(), "published.mp4");
        try (InputStream in = new URL(video.get("link").getAsString()).openStream()) {
            Files.copy(in, published.toPath());
        }
        // Night Train has no beat points, so each of the three clips lasts 3 s.
        assertEquals(9.0, DeviceMedia.seconds(published.getPath()), 0.3);
        assertEquals("video,audio", DeviceMedia.streams(published.getPath()));
        assertEquals("Night Train", video.get("song_name").getAsString());
        assertEquals("a502", video.get("hash").getAsString());
    }

    private static String optionName(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.sv_video_eidt_option_name)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
