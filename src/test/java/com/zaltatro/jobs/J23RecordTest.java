package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordManagerWrapper;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.core.common.liveroom.ShortVideoNavigator;
import com.zaltatro.fanxing.shortvideo.song.manager.SongDownloader;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.dynamicres.update.DynamicResManager;
import com.zaltatro.shortvideoapp.module.preupload.PublishShortVideoActivity;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.module.record.daoju.DaojuManager;
import com.zaltatro.shortvideoapp.coremodule.login.SVMainLoginActivity;
import com.zaltatro.shortvideoapp.module.record.recordopt.presenter.RecordPresenter;
import com.zaltatro.shortvideoapp.module.record.sensear.SvDaojuItemEntity;
import com.zaltatro.shortvideoapp.widget.SvTextImageView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23: the "+" tab on home passes SvRecordEntranceHelper's entry checks and opens the recorder
 * on its beat tab; its "拍摄" tab waits for the recorder's resources and shows the device's videos,
 * whose "拍摄" goes back to the camera and its controls, tapped through the window. There a filter (from the server's package, downloaded on the way in) and a beauty level are set,
 * a sticker downloaded, a song picked with its lyrics shown, a speed chosen, takes recorded (after
 * the countdown, and while the record button is held) and the last one deleted; "done" merges the
 * takes, puts the song under them (through the host's ffmpeg) and opens the preview-and-edit page
 * on the result. Then a duet link opens the recorder in duet mode beside the linked video, which is
 * downloaded; a take is recorded beside it, the preview page shows both, and publishing it puts
 * the two side by side into the file the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class J23RecordTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        // The server's filters, whose package the recorder's entry downloads, and its stickers.
        ServerHost.start("stubs/server/filters.json", "stubs/server/stickers.json");
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        DeviceMedia.decoders();
    }

    @Test
    public void plusTabOpensRecorderWhereSpeedAndCountdownChangePresenter() throws Exception {
        FxShortVideoRecorderActivity recorder = openRecorder();
        // The entry also fetched the dynamic resources: the filter package comes in place.
        ServerHost.waitFor("the filter package", () -> DynamicResManager.getInstance().isAllReadyOnDisk());
        RecordPresenter presenter = (RecordPresenter) field(recorder, "pageController");
        assertEquals(0, ((Integer) field(presenter, "speedValue")).intValue());

        // Speed: pick "极快" (index 4, speedId 1).
        ServerHost.tap(recorder.findViewById(R.id.sv_record_mode_ll));
        idle();
        AdapterView<?> speeds = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sv_record_speed_hlv);
        ServerHost.tap(speeds.getChildAt(4 - speeds.getFirstVisiblePosition()));
        idle();
        assertEquals("极快", presenter.getSelectedSpeed().description);
        assertEquals(1, ((Integer) field(presenter, "speedValue")).intValue());
        assertEquals("极快", ((android.widget.TextView) recorder.findViewById(R.id.sv_record_mode_speed_tv)).getText().toString());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        idle();

        // Filters and beauty: the beauty button's panel lists the server's filters after "无"
        // (their package came down on the way in); picking one sets it on the recorder's
        // controller and in the session. On the beauty tab the slider sets skin smoothing, on the
        // 美体 tab a part's level.
        ServerHost.tap(recorder.findViewById(R.id.sv_record_beauty_stiv));
        idle();
        Dialog beauty = ShadowDialog.getLatestDialog();
        AdapterView<?> filters = beauty.findViewById(R.id.fx_sv_beauty_lv);
        assertEquals(4, filters.getAdapter().getCount());
        assertEquals("胶片", filters.getAdapter().getItem(2));
        ServerHost.tap(filters.getChildAt(2 - filters.getFirstVisiblePosition()));
        idle();
        assertEquals(2, presenter.getFilterController().getSelectedIndex());
        assertEquals("胶片", presenter.getRecordSession().getFilterData().getName());
        assertTrue(new File(presenter.getRecordSession().getFilterData().getModel()).length() > 0);
        ServerHost.tap(beauty.findViewById(R.id.sv_beauty_tv));
        ServerHost.tap(beauty.findViewById(R.id.sv_beauty_derm_rb));
        drag((SeekBar) beauty.findViewById(R.id.seekbar), 80);
        assertEquals(0.8f, presenter.getBeautyParams().get(2).mCurValue, 0.01f);
        assertEquals("80%", ((TextView) beauty.findViewById(R.id.sv_beauty_value_tv)).getText().toString());
        // 美体 shows (the server's switch is on); a part's level set there is the recorder's.
        View body = beauty.findViewById(R.id.sv_body_tv);
        ServerHost.waitFor("the 美体 tab", body::isShown);
        ServerHost.tap(body);
        ServerHost.tap(beauty.findViewById(R.id.shinning_waist));
        drag((SeekBar) beauty.findViewById(R.id.sv_body_seekbar), 70);
        assertEquals("瘦腰", presenter.getBodyParams().get(3).mDesc);
        assertEquals(0.4f, presenter.getBodyParams().get(3).mCurValue, 0.01f);
        assertEquals("70%", ((TextView) beauty.findViewById(R.id.sv_body_value_tv)).getText().toString());
        beauty.cancel();
        idle();

        // Stickers: the prop panel lists the server's stickers after "none"; tapping one downloads
        // its package, which is then ready (its download mark goes). Applying it needs a face,
        // which the face-tracking stand-in never finds.
        ServerHost.tap(recorder.findViewById(R.id.sv_record_mask_stiv));
        idle();
        Dialog props = ShadowDialog.getLatestDialog();
        GridView stickers = (GridView) ((ViewGroup) props.findViewById(R.id.fx_sv_sense_ar_vp)).getChildAt(0);
        assertEquals(3, stickers.getAdapter().getCount());
        SvDaojuItemEntity sticker = (SvDaojuItemEntity) stickers.getAdapter().getItem(1);
        assertEquals("猫耳", sticker.name);
        View cell = stickers.getChildAt(1);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.fx_sv_sense_ar_download_icon).getVisibility());
        ServerHost.tap(cell);
        ServerHost.waitFor("the sticker", () -> DaojuManager.getInstance().isReady(app, sticker));
        idle();
        assertTrue(new File(sticker.getEffectPath()).getName().endsWith(".json"));
        ((BaseAdapter) stickers.getAdapter()).notifyDataSetChanged();
        idle();
        assertEquals(View.GONE, stickers.getChildAt(1).findViewById(R.id.fx_sv_sense_ar_download_icon).getVisibility());
        props.dismiss();
        idle();

        // Music: the music page hands back a downloaded song.
        pickSong(recorder);
        RecordSession session = presenter.getRecordSession();
        assertEquals("Summer Steps", session.getAudioName());
        // Lyrics: the switch (off with no accompaniment) turns the lyric panel on with the song's lines.
        SvTextImageView lyricSwitch = recorder.findViewById(R.id.sv_record_lyric_stiv);
        assertEquals("提词板/关", lyricSwitch.getText().toString());
        ServerHost.tap(lyricSwitch);
        idle();
        assertEquals("提词板/开", lyricSwitch.getText().toString());
        NewLyricView lyrics = recorder.findViewById(R.id.sv_record_lyric_nv);
        // The panel shows once the song's lyric file is read (an IO thread the song's choice started).
        ServerHost.waitFor("the lyric panel", lyrics::isShown);
        assertEquals("Summer steps on the sand|Dance until the sun goes down",
                String.join("|", lyrics.getLyricData().getLines()));

        // Take 1 after the countdown: the countdown panel starts a 3 s countdown, then the take;
        // the countdown panel's pause ends it.
        ServerHost.tap(recorder.findViewById(R.id.sv_record_tick_down_stiv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue((Boolean) field(presenter, "countingDown"));
        assertNotNull(field(presenter, "countDownHelper"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitTake(presenter);
        ServerHost.tap(recorder.findViewById(R.id.fx_sv_recorder_pause_btn));
        idle();
        assertTrue(session.getFileSegments().isEmpty());
        handTake(session, 2, "red");
        // Takes 2 and 3 while the record button is held; take 3 is deleted again.
        holdRecord(recorder, presenter);
        handTake(session, 1.5, "green");
        holdRecord(recorder, presenter);
        handTake(session, 1, "blue");
        assertEquals(3, session.getFileSegments().size());
        ServerHost.tap(recorder.findViewById(R.id.sv_record_del_tv));
        idle();
        Dialog remove = ShadowDialog.getLatestDialog();
        ServerHost.tap(findText(remove.getWindow().getDecorView(), app.getString(R.string.fx_sv_remove)));
        idle();
        assertEquals(2, session.getFileSegments().size());
        assertEquals(3500, session.getRecordedDuration());
        // The lyrics stand where the next take starts, once the deleted take's file is gone (an IO thread).
        ServerHost.waitFor("the lyrics at 3500 ms", () -> lyrics.getPlayTime() == 3500);

        // Done: the takes are merged, the song replaces their sound, and the preview-and-edit page
        // opens on the result.
        Intent toPreview = finish(recorder);
        assertEquals(3.5, DeviceMedia.seconds(session.getMergePath()), 0.2);
        assertEquals("video,audio", DeviceMedia.streams(session.getMergePath()));
        assertEquals(540, session.getVideoWidth());
        assertTrue(new File(session.getVideoCover()).length() > 0);
        PublishShortVideoActivity preview = Robolectric.buildActivity(PublishShortVideoActivity.class, toPreview).setup().get();
        idle();
        assertFalse(preview.isFinishing());
        assertEquals("Summer Steps", ((TextView) preview.findViewById(R.id.fx_sv_publish_bgm_txt)).getText().toString());

        // Duet: a duet link for video 701 reaches home; the entry asks whether duets are open and
        // the video's duet data, and opens the recorder in duet mode beside that video.
        Intent link = new Intent(app, MainFrameActivity.class).putExtra("extra_datas",
                ShortVideoNavigator.svRecordFromH5("4", "", "", "", "", "", "701", "1", "", true));
        Activity home2 = Robolectric.buildActivity(MainFrameActivity.class, link).setup().get();
        ServerHost.waitFor("the duet recorder", () -> shadowOf(home2).peekNextStartedActivity() != null);
        Intent duet = shadowOf(home2).getNextStartedActivity();
        assertEquals(FxShortVideoRecorderActivity.class.getName(), duet.getComponent().getClassName());
        FxShortVideoRecorderActivity duetRecorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class, duet)
                .setup().get();
        idle();
        RecordSession duetSession = ((RecordPresenter) field(duetRecorder, "pageController")).getRecordSession();
        assertTrue(duetSession.isMultiShowMode());
        SVMultiShowVideoEntity beside = duetSession.getSVMultiShowData().videos.get(0);
        assertEquals("701", beside.video_id);
        assertEquals(2, duetSession.getSVMultiShowData().videos.size());
        assertEquals(View.VISIBLE, duetRecorder.findViewById(R.id.sv_multi_show_rl).getVisibility());
        // Its player gets its surface as the OS would give it; playing through the video cache
        // downloads the video from the server, and then the record button is enabled.
        giveSurfaces(duetRecorder.findViewById(R.id.sv_multi_show_recycleview));
        ServerHost.waitFor("the duet video", () -> duetRecorder.findViewById(R.id.fx_sv_recorder_start_btn).isEnabled());
        assertEquals(2, DeviceMedia.seconds(beside.localPath), 0.2);
        // A take beside it, then "done": the takes are merged and the preview page opens.
        RecordPresenter duetPresenter = (RecordPresenter) field(duetRecorder, "pageController");
        // The take lasts as long as the video beside it (2 s), up to the recorder's 50 ms margin.
        holdRecord(duetRecorder, duetPresenter);
        handTake(duetSession, 2.05, "yellow");
        // The handed take's length reaches the controls as a take's end does (done is enabled).
        duetPresenter.sendMessage(25, android.os.Message.obtain());
        Intent toDuetPreview = finish(duetRecorder);
        assertEquals(2, DeviceMedia.seconds(duetSession.getMergePath()), 0.2);
        PublishShortVideoActivity duetPreview = Robolectric.buildActivity(PublishShortVideoActivity.class, toDuetPreview).setup().get();
        idle();
        assertFalse(duetPreview.isFinishing());
        // The preview plays the duet video and the take side by side.
        assertEquals(2, ((android.support.v7.widget.RecyclerView) duetPreview.findViewById(R.id.sv_multi_show_recycleview)).getAdapter().getItemCount());
        // "Next", a title, publish: the server keeps one file with the two side by side, as long as the take.
        ServerHost.tap(duetPreview.findViewById(R.id.sv_publish_next_btn));
        Intent toForm = shadowOf(duetPreview).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(toForm.getComponent().getClassName()).asSubclass(Activity.class), toForm).setup().get();
        idle();
        ServerHost.type((TextView) form.findViewById(R.id.fx_sv_publish_desc_edit_text), "Our duet");
        ServerHost.tap(form.findViewById(R.id.fx_sv_publish_confirm_btn));
        idle();
        J27PublishTest.openHome(form);
        J27PublishTest.waitLong("the duet's upload", () -> ServerHost.server().store().find("videos", "title", "Our duet") != null);
        File published = new File(app.getCacheDir(), "duet.mp4");
        try (java.io.InputStream in = new java.net.URL(ServerHost.server().store().find("videos", "title", "Our duet").get("link").getAsString()).openStream()) {
            java.nio.file.Files.copy(in, published.toPath());
        }
        // The merge's layout: two columns in 720x1280, video 701 (blue) on the left, the exported take
        // on the right (the host's effect export does not keep the take's colour).
        assertEquals("720x1280", DeviceMedia.size(published.getPath()));
        assertEquals("blue", DeviceMedia.colour(published.getPath(), 180, 640));
        assertNotEquals("blue", DeviceMedia.colour(published.getPath(), 540, 640));
        assertEquals(2, DeviceMedia.seconds(published.getPath()), 0.3);
    }

    /**
     * Home as the app starts; the "+" tab opens the login screen, where lin logs in; the "+" tab (index 2 of the
     * tab bar) passes the entry checks and opens the recorder on its beat tab, whose "拍摄" tab
     * shows the record controls.
     */
    static FxShortVideoRecorderActivity openRecorder() {
        MainFrameActivity home = ServerHost.openHome();
        // Logged out, "+" opens the login screen: lin logs in on its account tab, then taps "+" again.
        View plus = ServerHost.find(home.getWindow().getDecorView(), FragmentTabBar.class).getChildAt(2);
        ServerHost.tap(plus);
        Intent toLogin = ServerHost.nextStarted(home, SVMainLoginActivity.class);
        SVMainLoginActivity login = LoginHost.showLogin(toLogin).get();
        LoginHost.submitPassword(LoginHost.accountTab(login), "lin", "lin-pass-1");
        LoginHost.waitForLogin("lin");
        assertEquals(1001L, UserSession.getKugouId());
        ServerHost.tap(plus);
        // The entry checks ask the server (record entry, publish check) on background threads.
        Intent open = ServerHost.nextStarted(home, FxShortVideoRecorderActivity.class);
        FxShortVideoRecorderActivity recorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class, open)
                .setup().get();
        idle();
        // The recorder's material downloads under a progress dialog first: the person waits for it to close.
        ServerHost.waitFor("the download dialog to close", () -> ServerHost.dialogOver(recorder.findViewById(R.id.sv_record_limit_alv)) == null);
        ServerHost.tap(findText(recorder.findViewById(R.id.sv_record_limit_alv), "拍摄"));
        // The recorder's resources come in place; the shooting tab opens on the device's videos
        // (upload is allowed), whose "拍摄" goes back to the camera.
        ServerHost.waitFor("the device's videos", () -> recorder.findViewById(R.id.ll_record) != null
                && recorder.findViewById(R.id.ll_record).isShown());
        ServerHost.tap(recorder.findViewById(R.id.ll_record));
        ServerHost.waitFor("the shooting tab", () -> ((ViewGroup) recorder.findViewById(R.id.fl_record)).getChildCount() == 0);
        ServerHost.assertUsable(recorder.findViewById(R.id.fx_sv_recorder_start_btn));
        return recorder;
    }

    /**
     * Taps the recorder's music button; the music page hands back song 501, downloaded,
     * with its lyric fetched (sv/audio/lyric) as SongDownloader does.
     */
    static AudioEntity pickSong(FxShortVideoRecorderActivity recorder) {
        Application app = RuntimeEnvironment.getApplication();
        ServerHost.tap(recorder.findViewById(R.id.sv_record_music_stiv));
        ShadowActivity.IntentForResult toMusic = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(1001, toMusic.requestCode);
        AudioEntity song = new AudioEntity();
        song.audio_id = 501;
        song.audio_name = "Summer Steps";
        song.hash = "a501";
        song.path = DeviceMedia.song(new File(app.getFilesDir(), "a501.mp3"), 8).getPath();
        song.end = 8000;
        // The host's player plays no files: it is told the song's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.path), new ShadowMediaPlayer.MediaInfo(8000, 0));
        downloadLyric(song, 8000);
        shadowOf(recorder).receiveResult(toMusic.intent, Activity.RESULT_OK, new Intent().putExtra("music", song));
        idle();
        return song;
    }

    /** Downloads the song's lyric as the music page does (SongDownloader) and keeps its path in the song. */
    static void downloadLyric(AudioEntity song, int lengthMs) {
        SongDownloader.getInstance().downloadLyric(RuntimeEnvironment.getApplication(), song.hash, song.audio_name, lengthMs,
                new SongDownloader.SongDownloadCallback() {
                    @Override
                    public void onLyricReady(String path, int lyricAdjustMs) {
                        song.lyricPath = path;
                    }
                });
        ServerHost.waitFor("the lyric", () -> !song.lyricPath.isEmpty());
    }

    /**
     * Records one 3.5 s take while the record button is held, taps "done" and returns the preview
     * page's intent; the host's player is told the merged video's length.
     */
    static Intent recordTake(FxShortVideoRecorderActivity recorder, RecordPresenter presenter) throws Exception {
        RecordSession session = presenter.getRecordSession();
        holdRecord(recorder, presenter);
        handTake(session, 3.5, "red");
        // The handed take's length reaches the controls as a take's end does (done is enabled).
        presenter.sendMessage(25, Message.obtain());
        Intent open = finish(recorder);
        // The host's player plays no files: it is told the merged video's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(session.getMergePath()), new ShadowMediaPlayer.MediaInfo(3500, 0));
        return open;
    }

    /** Taps "done" and waits for the preview page the merged takes open. */
    static Intent finish(Activity recorder) throws Exception {
        ServerHost.tap(recorder.findViewById(R.id.sv_record_done_stiv));
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
            Intent next = shadowOf(recorder).getNextStartedActivity();
            if (next != null && PublishShortVideoActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("the preview page is not opened");
    }

    /**
     * Moves a bar to level as a finger does: a down and an up on its track where level lies (as
     * the publish form's cover bar). The bar takes the touch at a whole pixel, so x is the track's pixel nearest
     * the level, which rounds back to it exactly while the track has more pixels than the bar levels.
     */
    private static void drag(SeekBar bar, int level) {
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        assertTrue("track of " + track + " px for " + bar.getMax() + " levels", track >= bar.getMax());
        ServerHost.slide(bar, level);
    }

    /** Waits for the recorder's state 1: the take has started (4 while it is being prepared). */
    private static void awaitTake(RecordPresenter presenter) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (((Integer) field(presenter, "recordState")) != 1) {
            assertTrue("the take does not start", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The host's camera gives the recorder no frames, so it drops each take as empty: the take it
     * would hand on (file and length) is put in its place, made by ffmpeg.
     */
    static void handTake(RecordSession session, double seconds, String color) {
        List<RecordFileSegment> takes = session.getFileSegments();
        long begin = takes.isEmpty() ? 0 : takes.get(takes.size() - 1).endms;
        DeviceMedia.video(new File(session.generatorSegmentFile(begin, false)), color, 540, 960, seconds);
        session.getCurrentSegment().endms = begin + (long) (seconds * 1000);
    }

    /** Holds the record button for a take, then lifts the finger. */
    static void holdRecord(Activity recorder, RecordPresenter presenter) throws Exception {
        View start = recorder.findViewById(R.id.fx_sv_recorder_start_btn);
        ServerHost.assertUsable(start);
        ServerHost.assertUncovered(start);
        long t = SystemClock.uptimeMillis();
        start.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        awaitTake(presenter);
        // The MP3 song plays outside the recorder: its position counts from the take's start (the
        // take's end is its start plus this), and no frame has come yet.
        assertEquals(0, ((RecordManagerWrapper) field(presenter, "recordManager")).getRecordPositionMs());
        t = SystemClock.uptimeMillis();
        start.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    private static void giveSurfaces(View v) {
        if (v instanceof TextureView && ((TextureView) v).getSurfaceTextureListener() != null) {
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), v.getWidth(), v.getHeight());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            giveSurfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
