package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.preupload.PublishShortVideoActivity;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J26: after recording, the publish page shows the session (its song), the sound-effect page puts
 * a held effect onto the session, and the publish form takes the title into the session.
 */
@RunWith(RobolectricTestRunner.class)
public class J26PreviewEditTest {

    private Application app;

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        UserSession.setLogin(1001L, "token");
        UserSession.setUserId(1001L);
    }

    @Test
    public void publishPageShowsSessionAppliesSoundEffectAndTakesTitle() throws Exception {
        // Home, then the recorder (the "+" entry), as the app stacks them.
        Robolectric.buildActivity(MainFrameActivity.class, new Intent(app, MainFrameActivity.class)).setup();
        Activity recorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class,
                new Intent(app, FxShortVideoRecorderActivity.class)).setup().get();
        idle();
        // A recording over a song's accompaniment, merged, as the recorder leaves it.
        RecordSession record = SessionManager.getInstance().getSession(4);
        assertTrue(new File(record.generatorSegmentFile(0, false)).createNewFile());
        AudioEntity song = new AudioEntity();
        song.audio_name = "Hello Song";
        song.hash = "abc123";
        record.setAudioEntity(song);
        record.setAudioPath(newFile("song.mp3"));
        record.setAccompanyPath(newFile("accompany.mp3"));
        record.setOpenAccompany(true);
        String merged = newFile("merged.mp4");
        record.setMergePath(merged);
        // The host decodes no media: the merged video is known to last 10 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(merged), new ShadowMediaPlayer.MediaInfo(10000, 0));

        // The recorder opens the publish page (RecordPresenter.openPublish).
        Bundle args = new Bundle();
        args.putBoolean("from_record_page", true);
        PublishShortVideoActivity.startWithBundle(recorder, args);
        Intent open = shadowOf(recorder).getNextStartedActivity();
        PublishShortVideoActivity page = Robolectric.buildActivity(PublishShortVideoActivity.class, open).setup().get();
        idle();
        assertFalse(page.isFinishing());
        assertNotNull(page.findViewById(R.id.fx_sv_publish_root));
        assertEquals("Hello Song", ((TextView) page.findViewById(R.id.fx_sv_publish_bgm_txt)).getText().toString());

        // Sound effects: hold "回声" for a second of the preview, save.
        int before = record.getAEParams().size();
        page.findViewById(R.id.sv_ae_tv).performClick();
        ShadowActivity.IntentForResult toEffects = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull(toEffects);
        assertEquals(1005, toEffects.requestCode);
        Activity effects = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(toEffects.intent.getComponent().getClassName()).asSubclass(Activity.class), toEffects.intent)
                .setup().get();
        idle();
        View echo = ((ViewGroup) effects.findViewById(R.id.sv_sound_effect_list)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        echo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        t = SystemClock.uptimeMillis();
        echo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        findText(effects.getWindow().getDecorView(), "保存").performClick();
        assertTrue(effects.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(effects).getResultCode());
        RecordSession session = SessionManager.getInstance().getSession(4);
        assertEquals(before + 1, session.getAEParams().size());
        com.zaltatro.shortvideo.media.common.EffectParam echoParam = session.getAEParams().get(before);
        assertEquals(1, echoParam.getmEffectType());
        assertTrue(echoParam.getmEndTime() - echoParam.getmStartTime() >= 900);
        shadowOf(page).receiveResult(toEffects.intent, Activity.RESULT_OK, null);
        idle();

        // "Next" opens the publish form; the title typed there goes into the session.
        page.findViewById(R.id.sv_publish_next_btn).performClick();
        Intent toForm = shadowOf(page).getNextStartedActivity();
        assertNotNull(toForm);
        Activity form = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(toForm.getComponent().getClassName()).asSubclass(Activity.class), toForm).setup().get();
        idle();
        ((EditText) form.findViewById(R.id.fx_sv_publish_desc_edit_text)).setText("My first video");
        assertEquals("My first video", SessionManager.getInstance().getSession(4).getVideoTitle());
    }

    private String newFile(String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        f.createNewFile();
        return f.getAbsolutePath();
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
