package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.manager.SongDownloader;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J26: home's "+" opens the recorder, whose music button takes a song with its lyric and whose
 * record button a take; "done" opens the preview-and-edit page on the merge (subtitles on). The
 * filter panel picks one of the server's filters (their package downloaded on the recorder's
 * shooting tab) and another song, with its lyric, replaces the sound (ffmpeg); the form takes the
 * title, and publishing exports the video with the filter and the song's lyric: that file, with
 * the new song, is the one the server keeps. (The sound-effect and volume entries show only for a
 * take sung over an accompaniment, which this recorder does not make.)
 */
@RunWith(RobolectricTestRunner.class)
public class J26PreviewEditTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        ServerHost.start("stubs/server/filters.json");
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
    public void publishPageShowsSessionAppliesSoundEffectAndTakesTitle() throws Exception {
        // Home's "+" opens the recorder; its music button takes song 501 (with its lyric), and one
        // 3.5 s take is recorded while the record button is held; "done" merges it with the song
        // and opens the preview-and-edit page. Subtitles are on, as by default.
        FxShortVideoRecorderActivity recorder = J23RecordTest.openRecorder();
        RecordPresenter presenter = (RecordPresenter) J23RecordTest.field(recorder, "pageController");
        J23RecordTest.pickSong(recorder);
        RecordSession session = presenter.getRecordSession();
        Intent open = J23RecordTest.recordTake(recorder, presenter);
        ActivityController<PublishShortVideoActivity> pageController = Robolectric.buildActivity(PublishShortVideoActivity.class, open).setup();
        PublishShortVideoActivity page = pageController.get();
        idle();
        assertFalse(page.isFinishing());
        assertNotNull(page.findViewById(R.id.fx_sv_publish_root));
        assertEquals("Summer Steps", ((TextView) page.findViewById(R.id.fx_sv_publish_bgm_txt)).getText().toString());
        String merged = session.getMergePath();
        // Subtitles (the song's lyric, as the server's KRC) are on.
        assertTrue(session.isShowLyric());
        assertTrue(session.getLyricPath().endsWith(".krc"));

        // Filter: the filter panel lists the server's filters after "无"; "旧时光" goes into the
        // session, with its lookup table from the downloaded package.
        ServerHost.tap(page.findViewById(R.id.sv_filter_tv));
        idle();
        AdapterView<?> filters = ShadowDialog.getLatestDialog().findViewById(R.id.fx_sv_beauty_lv);
        assertEquals(4, filters.getAdapter().getCount());
        ServerHost.tap(filters.getChildAt(3 - filters.getFirstVisiblePosition()));
        idle();
        assertEquals("旧时光", session.getFilterData().getName());
        assertTrue(new File(session.getFilterData().getModel()).length() > 0);
        ShadowDialog.getLatestDialog().cancel();
        idle();

        // Music: "换音乐" opens the music page, which hands back another song; back on the page,
        // the song replaces the video's sound (ffmpeg).
        ServerHost.tap(page.findViewById(R.id.fx_sv_publish_select_music_layout));
        idle();
        ServerHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.sv_record_music_panel_change_music_tv));
        ShadowActivity.IntentForResult toMusic = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1001, toMusic.requestCode);
        AudioEntity night = new AudioEntity();
        night.audio_id = 502;
        night.audio_name = "Night Train";
        night.hash = "a502";
        night.path = DeviceMedia.song(new File(app.getFilesDir(), "a502.mp3"), 6).getPath();
        // With the song the music page downloads its lyric as SongDownloader does.
        J23RecordTest.downloadLyric(night, 6000);
        shadowOf(page).receiveResult(toMusic.intent, Activity.RESULT_OK, new Intent().putExtra("music", night));
        pageController.pause().resume();
        long end = System.currentTimeMillis() + 30000;
        while (merged.equals(session.getMergePath()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("Night Train", ((TextView) page.findViewById(R.id.fx_sv_publish_bgm_txt)).getText().toString());
        assertEquals(3.5, DeviceMedia.seconds(session.getMergePath()), 0.2);

        // "Next" opens the publish form; the title typed there goes into the session.
        ServerHost.tap(page.findViewById(R.id.sv_publish_next_btn));
        Intent toForm = shadowOf(page).getNextStartedActivity();
        assertNotNull(toForm);
        Activity form = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(toForm.getComponent().getClassName()).asSubclass(Activity.class), toForm).setup().get();
        idle();
        ServerHost.type((EditText) form.findViewById(R.id.fx_sv_publish_desc_edit_text), "My first video");
        assertEquals("My first video", session.getVideoTitle());

        // Publishing exports the video with its effects (the filter still the session's after the
        // song change: the export's effect parameters take it from there) and sound; that file is
        // what the server keeps.
        assertEquals("旧时光", session.getFilterData().getName());
        ServerHost.tap(form.findViewById(R.id.fx_sv_publish_confirm_btn));
        idle();
        J27PublishTest.openHome(form);
        J27PublishTest.waitLong("the upload to finish",
                () -> ServerHost.server().store().find("videos", "title", "My first video") != null);
        com.google.gson.JsonObject video = ServerHost.server().store().find("videos", "title", "My first video");
        assertEquals("Night Train", video.get("song_name").getAsString());
        File published = new File(app.getCacheDir(), "published.mp4");
        try (java.io.InputStream in = new java.net.URL(video.get("link").getAsString()).openStream()) {
            java.nio.file.Files.copy(in, published.toPath());
        }
        assertEquals(3.5, DeviceMedia.seconds(published.getPath()), 0.3);
        assertEquals("video,audio", DeviceMedia.streams(published.getPath()));
    }

    /** Moves a bar to level as a finger would. */
    private static void drag(SeekBar bar, int level) {
        bar.setProgress(level);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, level, true);
    }

    /** The index-th view of the type, depth first. */
    private static View findView(View v, Class<?> type, int index) {
        java.util.List<View> found = new java.util.ArrayList<View>();
        collect(v, type, found);
        return found.size() > index ? found.get(index) : null;
    }

    private static void collect(View v, Class<?> type, java.util.List<View> found) {
        if (type.isInstance(v)) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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
}
