package com.zaltatro.jobs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.draft.ui.VideoDraftActivity;
import com.zaltatro.fanxing.shortvideo.opus.protocol.OpusListProtocol;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.PreviewMaterialPagerAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.SelectedMaterialPreviewActivity;
import com.zaltatro.svmontage.R;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioCollectionActivity;
import com.zaltatro.svmontage.launcher.BeatMontageLauncher;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.view.activity.VideoMaterialActivity;
import com.zaltatro.svmontage.preview.SMPreviewActivity;
import com.zaltatro.svmontage.upload.SMUploadService;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J30: a montage's material screen, after the user removed a clip, asks on back whether to save;
 * "保存并退出" saves the montage draft and closes the screen, and the draft box reopens it (the
 * server still has the kept clip). From the song page, 做串串 opens the material screen: the
 * server's catalog clips fill the song's two segments, "合成" (checked by the server) opens the
 * preview and "发布" publishes the bunch of them as the author's montage. (One segment takes the
 * catalog's clip, the other a device video from 我的作品's local card: the recorder's device videos
 * and the clipping screen.)
 */
@RunWith(RobolectricTestRunner.class)
public class J30MontageDraftTest {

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
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ServerHost.server().store().find("users", "userid", 1001).addProperty("token", "token");
        UserSession.setLogin(1001L, "token");
        UserSession.setUserId(1001L);
        DeviceMedia.decoders();
        ServerHost.clearTapGuard();
    }

    @Test
    public void saveAndExitSavesMontageDraftAndClosesScreen() throws Exception {
        // A song whose two segments already hold the server's clips (as the segment request fills them).
        BeatEntity beat = twoSegmentSong();
        beat.audio.audio_name = "Summer Steps";
        beat.audio.audio_id = 501;
        for (int i = 0; i < 2; i++) {
            AudioSegementEntity seg = beat.mAudioSegements.get(i);
            seg.mMaterial = new VideoMaterialEntity();
            seg.mMaterial.videoId = String.valueOf(901 + i);
        }
        // The server's switch for 做原创MV is off.
        ServerHost.server().store().find("config", "name", "upload_big_entry").addProperty("enable", false);
        // The template page (any Activity) launches the montage.
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BeatMontageLauncher.getInstance().openForResult(page, beat, 2);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoMaterialActivity.class.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<VideoMaterialActivity> first = Robolectric.buildActivity(VideoMaterialActivity.class, intent).setup();
        VideoMaterialActivity activity = first.get();
        idle();
        assertFalse(activity.isFinishing());
        assertFalse(activity.findViewById(R.id.ll_create_mv).isShown());

        // Remove the first clip from the bottom bar.
        RecyclerView bar = (RecyclerView) activity.findViewById(R.id.rv);
        // The bar's play opens the clips' preview on the first; a swipe to the second pauses the first.
        ServerHost.tap(bar.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_selected_play_btn));
        SelectedMaterialPreviewActivity preview = Robolectric.buildActivity(SelectedMaterialPreviewActivity.class,
                ServerHost.nextStarted(activity, SelectedMaterialPreviewActivity.class)).setup().get();
        idle();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
        ImageView firstPlay = (ImageView) ((PreviewMaterialPagerAdapter) pager.getAdapter()).findFragmentAt(0).getView().findViewById(R.id.iv_play_button);
        pager.setCurrentItem(1);
        idle();
        assertEquals(R.drawable.dk_edit_icon_play, shadowOf(firstPlay.getDrawable()).getCreatedFromResId());
        preview.onBackPressed();
        ServerHost.tap(bar.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sv_material_del));
        idle();

        // Back asks; "保存并退出" saves the draft and the screen closes.
        activity.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("保存并退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ServerHost.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, draftFiles(DraftManager.getInstance().getDraftFolder()));
        assertTrue("the material screen closes after saving", activity.isFinishing());

        // The draft box (from the Me page) reopens it: the server still has the kept clip, and the
        // material screen opens on the song with one segment left to fill.
        PageRouter.openVideoDraft(app, 1);
        VideoDraftActivity box = Robolectric.buildActivity(VideoDraftActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        final RecyclerView[] rows = new RecyclerView[1];
        ServerHost.waitFor("the draft", () -> (rows[0] = ServerHost.find(box.getWindow().getDecorView(), RecyclerView.class)) != null
                && rows[0].getAdapter() != null && rows[0].getAdapter().getItemCount() == 1);
        idle();
        ServerHost.tap(rows[0].findViewHolderForAdapterPosition(0).itemView);
        org.robolectric.android.controller.ActivityController<VideoMaterialActivity> second = Robolectric.buildActivity(VideoMaterialActivity.class, ServerHost.nextStarted(box, VideoMaterialActivity.class)).setup();
        VideoMaterialActivity reopened = second.get();
        ServerHost.settle();
        assertTrue(ServerHost.server().requests().toString(), ServerHost.server().requests().contains("GET /shortvideo/chuanchuan/material/query/batch"));
        assertTrue(ServerHost.texts(reopened.getWindow().getDecorView()).toString(),
                ServerHost.texts(reopened.getWindow().getDecorView()).contains("还需要选择 1 个素材"));
        // The person leaves both screens; the system destroys them.
        first.pause().stop().destroy();
        second.pause().stop().destroy();
    }

    @Test
    public void montageFromItsSongPageIsPickedPublishedAndReopened() throws Exception {
        // The song (seed song 501) has two 2.5 s segments.
        JsonObject song = ServerHost.server().store().find("songs", "hash", "a501");
        com.google.gson.JsonArray segments = new com.google.gson.JsonArray();
        for (int i = 0; i < 2; i++) {
            JsonObject seg = new JsonObject();
            seg.addProperty("sid", i + 1);
            seg.addProperty("start", i * 2500);
            seg.addProperty("end", i * 2500 + 2500);
            segments.add(seg);
        }
        song.add("segments", segments);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        // The song page: its 串串 tab's button makes a montage of the song.
        AudioCollectionActivity page = songPageBunchTab();
        assertTrue("做串串 shows", page.findViewById(com.zaltatro.shortvideoapp.R.id.fx_video_record_start).isShown());
        ServerHost.tap(page.findViewById(com.zaltatro.shortvideoapp.R.id.fx_video_record_start));
        VideoMaterialActivity material = Robolectric.buildActivity(VideoMaterialActivity.class,
                ServerHost.nextStarted(page, VideoMaterialActivity.class)).setup().get();
        ServerHost.settle();
        View root = material.getWindow().getDecorView();

        // 精选素材 lists the server's catalog: its 4 s clip takes the first segment.
        assertTrue(ServerHost.texts(root).containsAll(java.util.Arrays.asList("风景", "4.0s")));
        ServerHost.tap(J27PublishTest.findText(root, "风景").getRootView().findViewById(R.id.check_view));
        assertTrue(ServerHost.texts(root).toString(), ServerHost.texts(root).contains("还需要选择 1 个素材"));

        // 我的作品's first card (the server's device check allows it) takes a device video for the
        // second segment: the recorder opens on the song's segment, its 上传 opens the picker, and
        // the picked video goes to the clipping screen, whose confirm fills the segment.
        J25LocalVideoImportTest.DeviceMediaStore store = Robolectric.setupContentProvider(J25LocalVideoImportTest.DeviceMediaStore.class, "media");
        File clip = DeviceMedia.video(new File(app.getFilesDir(), "beach.mp4"), "blue", 320, 240, 4);
        store.add(clip, 4000, 320, 240, 5L);
        ServerHost.tap(J27PublishTest.findText(root, "我的作品"));
        LoginHost.frames(root);
        final RecyclerView[] mine = new RecyclerView[1];
        ServerHost.waitFor("the local card", () -> (mine[0] = localCardList(material)) != null);
        ServerHost.tap(mine[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sv_material_cover));
        com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity recorder = Robolectric.buildActivity(
                com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity.class,
                ServerHost.nextStarted(material, com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity.class)).setup().get();
        ServerHost.settle();
        // The recorder opens on the device's videos no shorter than the segment.
        final RecyclerView[] videos = new RecyclerView[1];
        ServerHost.waitFor("the device's video", () -> (videos[0] = ServerHost.find(recorder.findViewById(com.zaltatro.shortvideoapp.R.id.fl_record),
                RecyclerView.class)) != null && videos[0].getAdapter() != null && videos[0].getAdapter().getItemCount() == 1);
        LoginHost.frames(recorder.getWindow().getDecorView());
        ServerHost.tap(videos[0].findViewHolderForAdapterPosition(0).itemView.findViewById(com.zaltatro.shortvideoapp.R.id.media_thumbnail));
        idle();
        com.zaltatro.svmontage.material.view.fragment.VideoEditClippingActivity clipping = Robolectric.buildActivity(
                com.zaltatro.svmontage.material.view.fragment.VideoEditClippingActivity.class,
                ServerHost.nextStarted(material, com.zaltatro.svmontage.material.view.fragment.VideoEditClippingActivity.class)).setup().get();
        ServerHost.settle();
        // Its window, sized before the screen's layout, spans a part of the video once laid out.
        assertTrue("the clipping window has a width", ServerHost.find(clipping.getWindow().getDecorView(),
                com.zaltatro.fanxing.shortvideo.widget.ClippingRangeView.class).getClippingDuration() > 0);
        ServerHost.tap(clipping.findViewById(R.id.sv_video_edit_clipping_confirm));
        ServerHost.waitFor("the clip's cover (" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")", clipping::isFinishing);
        ServerHost.settle();
        assertFalse(ServerHost.texts(root).toString(), ServerHost.texts(root).contains("还需要选择 1 个素材"));
        idle();

        // 合成 checks the server's clip with the server and opens the preview.
        ServerHost.tap(material.findViewById(R.id.tv_merge));
        ServerHost.settle();
        Intent toPreview = ServerHost.nextStarted(page, SMPreviewActivity.class);
        SMPreviewActivity preview = Robolectric.buildActivity(SMPreviewActivity.class, toPreview).setup().get();
        idle();
        // "发布" leaves for home and hands the bunch to the upload service.
        ServerHost.tap(J27PublishTest.findText(preview.getWindow().getDecorView(), "发布"));
        idle();

        // The system runs the upload service with what it was handed: each clip is exported,
        // uploaded and saved, then the bunch is published.
        ServiceController<SMUploadService> service = Robolectric.buildService(SMUploadService.class).create();
        Intent next;
        int id = 0;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(next).startCommand(0, ++id);
        }
        // The host's clock moves only when the test moves it, and the export's frame loop waits
        // 20 ms on it whenever the decoder has no frame ready.
        long end = System.currentTimeMillis() + 60000;
        while (ServerHost.server().store().list("bunches").size() != 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(200);
        }
        assertEquals("bunches; server saw " + ServerHost.server().requests(), 3,
                ServerHost.server().store().list("bunches").size());
        JsonObject bunch = ServerHost.server().store().list("bunches").get(0);
        assertEquals(1001L, bunch.get("kuougId").getAsLong());
        assertEquals("Summer Steps", bunch.getAsJsonObject("audio").get("songName").getAsString());
        // The catalog clip, then the device video as the upload service saved it.
        assertEquals(2, bunch.getAsJsonArray("video_ids").size());
        assertEquals("901", bunch.getAsJsonArray("video_ids").get(0).getAsString());
        assertFalse(bunch.get("video_ids").toString(), bunch.getAsJsonArray("video_ids").get(1).getAsString().startsWith("90"));

        // The author's montage works (the Me page's request) list the bunch.
        final List<String> works = new ArrayList<String>();
        new OpusListProtocol(app).fetchOpusList(0, 1001L, 1, 30, new BaseProtocol.HasNextListHandler<TopicEntity>() {
            @Override
            public void onHasNextList(boolean hasNext, List<TopicEntity> list) {
                for (TopicEntity work : list) {
                    works.add(work.lvid);
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                works.add("failed " + code);
            }

            @Override
            public void onNetworkError() {
                works.add("offline");
            }
        });
        J27PublishTest.waitLong("the montage works", () -> !works.isEmpty());
        assertTrue(works.toString(), works.contains(bunch.get("longVideoId").getAsString()));
    }

    @Test
    public void pickerSearchFindsAMaterialByAWordOfItsTitle() throws Exception {
        // A song of two empty 3 s segments; the template page launches its montage.
        BeatEntity beat = twoSegmentSong();
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BeatMontageLauncher.getInstance().openForResult(page, beat, 2);
        VideoMaterialActivity material = Robolectric.buildActivity(VideoMaterialActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ServerHost.settle();
        View root = material.getWindow().getDecorView();

        // The search button opens the search: the hot words are the server's material titles.
        ServerHost.tap(material.findViewById(R.id.iv_search));
        ServerHost.waitFor("the hot words", () -> ServerHost.texts(root).containsAll(java.util.Arrays.asList("Red sky", "Red sea")));
        // Typing "se" suggests the one title holding it.
        android.widget.EditText edit = ((com.zaltatro.fanxing.core.widget.FXInputEditText)
                root.findViewById(com.zaltatro.shortvideoapp.R.id.search_edit)).getEditText();
        ServerHost.type(edit, "se");
        // The hot words go at once; the suggestion comes with the server's answer.
        ServerHost.waitFor("the suggestion", () -> !ServerHost.texts(root).contains("Red sky")
                && ServerHost.texts(root).contains("Red sea"));
        // Picking it finds that material alone (its 4 s card), whose check fills a segment.
        ServerHost.tap(J27PublishTest.findText(root, "Red sea"));
        ServerHost.settle();
        View result = root.findViewById(R.id.fl_search_container);
        LoginHost.frames(root);
        assertTrue(ServerHost.texts(result).toString(), ServerHost.texts(result).contains("4.0s") && !ServerHost.texts(result).contains("Red sky"));
        ServerHost.tap(result.findViewById(R.id.check_view));
        // Back closes the search: the picked material holds one of the two segments.
        material.onBackPressed();
        idle();
        assertFalse(result.isShown());
        assertTrue(ServerHost.texts(root).toString(), ServerHost.texts(root).contains("还需要选择 1 个素材"));
        // A search for a word no material has, sent by the keyboard's search key, says it found nothing.
        ServerHost.tap(material.findViewById(R.id.iv_search));
        ServerHost.settle();
        edit = ((com.zaltatro.fanxing.core.widget.FXInputEditText) root.findViewById(com.zaltatro.shortvideoapp.R.id.search_edit)).getEditText();
        ServerHost.type(edit, "zebra");
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ServerHost.settle();
        assertTrue(ServerHost.texts(result).toString(), ServerHost.texts(result).contains("没有找到相关素材"));
    }

    @Test
    public void likedMaterialsLoadTheirNextPageBelowTheFirst() throws Exception {
        // The person liked 25 materials; the server sends them 20 a page.
        for (int i = 1; i <= 25; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("videoId", "77" + i);
            m.addProperty("title", "Liked " + i);
            m.addProperty("duration", 4000);
            m.addProperty("link", ServerHost.server().store().find("materials", "videoId", "901").get("link").getAsString());
            m.addProperty("kugou_id", 1077);
            m.add("liked_by", com.google.gson.JsonParser.parseString("[1001]"));
            ServerHost.server().store().insert("materials", m);
        }
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BeatMontageLauncher.getInstance().openForResult(page, twoSegmentSong(), 2);
        org.robolectric.android.controller.ActivityController<VideoMaterialActivity> screen = Robolectric.buildActivity(
                VideoMaterialActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        try {
            VideoMaterialActivity material = screen.get();
            ServerHost.settle();
            View root = material.getWindow().getDecorView();

            // 我喜欢的 shows the first page.
            ServerHost.tap(J27PublishTest.findText(root, "我喜欢的"));
            final RecyclerView[] liked = new RecyclerView[1];
            ServerHost.waitFor("the first page", () -> (liked[0] = listOf(material, 20)) != null);
            LoginHost.frames(root);
            // Dragged up towards its end, the list keeps the first page and adds the next 5 below it.
            for (int i = 0; i < 5 && liked[0].getAdapter().getItemCount() == 20; i++) {
                dragUp(liked[0]);
                ServerHost.settle();
            }
            assertEquals(25 + 1, liked[0].getAdapter().getItemCount()); // and the end mark
        } finally {
            // The person leaves the screen; the system destroys it.
            screen.pause().stop().destroy();
            ServerHost.server().store().delete("materials", "kugou_id", 1077);
        }
    }

    /** The material screen's shown list that holds count items. */
    private static RecyclerView listOf(VideoMaterialActivity material, int count) {
        ViewGroup pages = (ViewGroup) material.findViewById(R.id.vp);
        for (int i = 0; i < pages.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pages.getChildAt(i).findViewById(R.id.recyclerview);
            if (list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getItemCount() == count) {
                return list;
            }
        }
        return null;
    }

    /** A finger drags a list up by most of its height, as a person scrolls on. */
    private static void dragUp(View view) {
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        float x = at[0] + view.getWidth() / 2f;
        float fromY = at[1] + view.getHeight() * 0.9f;
        float toY = at[1] + view.getHeight() * 0.1f;
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 20f, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, x, toY, 0));
        LoginHost.frames(window);
    }

    /** The material screen's list whose first card is the local one, once it shows. */
    private static RecyclerView localCardList(VideoMaterialActivity material) {
        ViewGroup pages = (ViewGroup) material.findViewById(R.id.vp);
        for (int i = 0; i < pages.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pages.getChildAt(i).findViewById(R.id.recyclerview);
            if (list != null && list.findViewHolderForAdapterPosition(0) instanceof
                    com.zaltatro.svmontage.material.view.adapter.MaterialAdapter.LocalViewHolder
                    && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sv_material_cover).isShown()) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void songPlayedToItsEndPlaysAgainOnPlay() throws Exception {
        // The song's audio lasts 3 s; the material screen fetches and plays it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BeatMontageLauncher.getInstance().openForResult(page, twoSegmentSong(), 2);
        org.robolectric.android.controller.ActivityController<VideoMaterialActivity> screen = Robolectric.buildActivity(
                VideoMaterialActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        ServerHost.settle();
        com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager player = com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager.getInstance();
        ServerHost.waitFor("the song to play", player::isPlaying);
        // It plays to its end; the play button starts it again.
        for (int i = 0; i < 4; i++) {
            idle();
        }
        assertFalse(player.isPlaying());
        ServerHost.tap(screen.get().findViewById(R.id.iv_play_btn));
        idle();
        assertTrue("the song plays again", player.isPlaying());
        screen.pause().stop().destroy();
    }

    private static int draftFiles(File userDrafts) {
        int n = 0;
        File[] dirs = userDrafts.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.getName().endsWith(".cc_draft") || f.getName().endsWith(".draft")) {
                            n++;
                        }
                    }
                }
            }
        }
        return n;
    }

    /**
     * Summer Steps' song page (a501), opened on 最热; the person taps 串串 in the tab strip, whose
     * button (做串串) makes a montage.
     */
    private static AudioCollectionActivity songPageBunchTab() {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PageRouter.openAudioEntity(from, "501", "a501", null, 1);
        AudioCollectionActivity page = Robolectric.buildActivity(AudioCollectionActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ServerHost.settle();
        ServerHost.tap(J27PublishTest.findText(page.findViewById(com.zaltatro.shortvideoapp.R.id.sv_tab), "串串"));
        ServerHost.settle();
        return page;
    }

    /** Summer Steps (a501) with two empty 3 s segments, as the template page hands it on. */
    private static BeatEntity twoSegmentSong() {
        BeatEntity beat = new BeatEntity();
        beat.audio = new AudioEntity();
        beat.audio.song_name = "Summer Steps";
        beat.audio.hash = "a501";
        beat.audio.albumAudioId = "9501";
        beat.mAudioSegements = new ArrayList<AudioSegementEntity>();
        for (int i = 0; i < 2; i++) {
            AudioSegementEntity seg = new AudioSegementEntity();
            seg.setStart(i * 3000);
            seg.setEnd(i * 3000 + 3000);
            beat.mAudioSegements.add(seg);
        }
        return beat;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void originalMvFromTheMaterialScreenIsClippedAndPublished() throws Exception {
        // The song's two segments need 5.5 s; the device holds a 3 s and an 8 s video. The guide tips
        // (the picker's, then 做原创MV's) show once per install, and another test of this class may
        // have shown them: as installed.
        com.zaltatro.shortvideo.common.helper.PreferenceUtil.putBoolean("show_bunch_select_material_tip", true);
        com.zaltatro.shortvideo.common.helper.PreferenceUtil.putBoolean("show_mv_btn_tip", true);
        ServerHost.server().store().find("config", "name", "upload_big_entry").addProperty("enable", true);
        JsonObject song = ServerHost.server().store().find("songs", "hash", "a501");
        song.add("segments", com.google.gson.JsonParser.parseString("[{\"sid\":1,\"start\":0,\"end\":2500},{\"sid\":2,\"start\":2500,\"end\":5500}]"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5500, 0));
        J25LocalVideoImportTest.DeviceMediaStore store = Robolectric.setupContentProvider(J25LocalVideoImportTest.DeviceMediaStore.class, "media");
        store.add(DeviceMedia.video(new File(app.getFilesDir(), "short.mp4"), "green", 320, 240, 3), 3000, 320, 240, 5L);
        store.add(DeviceMedia.video(new File(app.getFilesDir(), "walk.mp4"), "blue", 320, 240, 8), 8000, 320, 240, 6L);
        int videos = ServerHost.server().store().list("videos").size();

        // The song page's 串串 tab: 做串串 opens the material screen, which shows 做原创MV (both words
        // in the button) and stays up past its guide tip.
        AudioCollectionActivity page = songPageBunchTab();
        ServerHost.tap(page.findViewById(com.zaltatro.shortvideoapp.R.id.fx_video_record_start));
        org.robolectric.android.controller.ActivityController<VideoMaterialActivity> screen = Robolectric.buildActivity(VideoMaterialActivity.class,
                ServerHost.nextStarted(page, VideoMaterialActivity.class)).setup();
        VideoMaterialActivity material = screen.get();
        ServerHost.settle();
        for (int i = 0; i < 8; i++) {
            idle();
        }
        assertFalse(material.isFinishing());
        assertTrue(J27PublishTest.findText(shadowOf(app).getLatestPopupWindow().getContentView(), "上传全段视频，生成专属串串MV") != null);
        View button = material.findViewById(R.id.ll_create_mv);
        assertEquals(java.util.Arrays.asList("做原创", "MV"), ServerHost.texts(button));
        // The picker's guide tip lies over the screen: a finger on it puts it away.
        ServerHost.waitFor("the picker's guide tip", () -> ServerHost.dialogOver(button) != null);
        ServerHost.tap(ServerHost.find(ServerHost.dialogOver(button), com.zaltatro.svmontage.material.view.wigter.SelectMaterialGuideView.class));

        // A finger on 做原创 opens the device's videos that last 5.5 s or more: the 8 s one is picked.
        ServerHost.tap(J27PublishTest.findText(button, "做原创"));
        org.robolectric.android.controller.ActivityController<com.zaltatro.shortvideoapp.common.SVFragContainerActivity> pick = Robolectric.buildActivity(
                com.zaltatro.shortvideoapp.common.SVFragContainerActivity.class, ServerHost.nextStarted(material, com.zaltatro.shortvideoapp.common.SVFragContainerActivity.class)).setup();
        android.app.Activity picker = pick.get();
        final RecyclerView[] grid = new RecyclerView[1];
        ServerHost.waitFor("the device's videos", () -> (grid[0] = (RecyclerView) picker.findViewById(com.zaltatro.shortvideoapp.R.id.container)
                .findViewById(com.zaltatro.shortvideoapp.R.id.recyclerview)) != null
                && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() > 0);
        idle();
        assertEquals(1, grid[0].getAdapter().getItemCount());
        ServerHost.tap(grid[0].findViewHolderForAdapterPosition(0).itemView.findViewById(com.zaltatro.shortvideoapp.R.id.media_thumbnail));

        // The MV preview stays open; a finger drags its strip to a later start, which the export's
        // clip takes.
        Intent toMv = ServerHost.nextStarted(page, com.zaltatro.svmontage.mv.CCMVPreviewActivity.class);
        org.robolectric.android.controller.ActivityController<com.zaltatro.svmontage.mv.CCMVPreviewActivity> preview = Robolectric.buildActivity(
                com.zaltatro.svmontage.mv.CCMVPreviewActivity.class, toMv).setup();
        com.zaltatro.svmontage.mv.CCMVPreviewActivity mv = preview.get();
        idle();
        assertFalse(mv.isFinishing());
        VideoMaterialEntity mvData = ((com.zaltatro.svmontage.SMLvSession) toMv.getParcelableExtra("KEY_CLIPPING_ENTITY")).mvData;
        assertTrue(mvData.link, mvData.link.endsWith("walk.mp4"));
        // (The preview makes its cover at the start shown, one ffmpeg run at a time; the host's
        // ffmpeg takes seconds, so the test waits for each cover as a person looks at the preview.)
        File cover = new File(((com.zaltatro.svmontage.SMLvSession) toMv.getParcelableExtra("KEY_CLIPPING_ENTITY")).getFirstCover());
        ServerHost.waitFor("the preview's cover", () -> mvData.firstFrameImg.startsWith("file:"));
        long made = cover.lastModified();
        View strip = mv.findViewById(R.id.sv_video_edit_func_clipping_frame);
        ServerHost.longPressDrag(strip, -strip.getWidth() / 3f, 0);
        ServerHost.waitFor("the cover at the new start", () -> cover.lastModified() != made);
        long start = mvData.startTime;
        assertTrue("start " + start, start > 0 && start <= 2500);
        VideoEditPlayParam clip = mvData.trans().getBeatEntity().mEditPlayParamList.get(0);
        assertEquals(start, clip.startTime);
        assertEquals(5500, clip.duration);

        // 发布: the system runs the upload service; the server stores the MV with the song's hash
        // and the uploaded file.
        ServerHost.tap(J27PublishTest.findText(mv.getWindow().getDecorView(), "发布"));
        ServiceController<SMUploadService> service = Robolectric.buildService(SMUploadService.class).create();
        final boolean[] publishing = new boolean[1];
        ServerHost.waitFor("the upload", () -> {
            for (Intent next; !publishing[0] && (next = shadowOf(app).getNextStartedService()) != null; ) {
                service.withIntent(next).startCommand(0, 1);
                publishing[0] = SMUploadService.ACTION_ITEM_VIDEO_PUBLISH.equals(next.getAction());
            }
            return publishing[0];
        });
        J27PublishTest.waitLong("the MV", () -> ServerHost.server().store().list("videos").size() > videos);
        JsonObject stored = ServerHost.server().store().list("videos").get(0);
        assertEquals("a501", stored.get("hash").getAsString());
        File published = new File(app.getCacheDir(), "mv.mp4");
        try (java.io.InputStream in = new java.net.URL(stored.get("link").getAsString()).openStream()) {
            java.nio.file.Files.copy(in, published.toPath());
        }
        assertEquals(5.5, DeviceMedia.seconds(published.getPath()), 0.3);
        // The upload ends; home opened over the screens clears them, and the system destroys them.
        J27PublishTest.waitLong("the upload to end", () -> !com.zaltatro.shortvideoapp.common.UploadStatus.isUploading()
                && !com.zaltatro.svmontage.upload.SMUploadManager.getInstance().isPublishing());
        preview.pause().stop().destroy();
        pick.pause().stop().destroy();
        screen.pause().stop().destroy();
    }
}
