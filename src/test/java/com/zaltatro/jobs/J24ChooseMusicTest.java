package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24: the recorder's "choose music" page; its local tab lists the songs the device's media store
 * knows (files that exist and last at least a second), and a chosen song goes to the clip screen
 * whose OK result is handed back to the recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class J24ChooseMusicTest {

    /** The host has no media store: this one holds the device's audio rows. */
    public static class DeviceMediaStore extends ContentProvider {
        static final List<Object[]> ROWS = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "_size",
                    "date_modified", "duration", "artist"});
            for (Object[] row : ROWS) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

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
    public void localTabListsDeviceSongsAndChoiceReturnsToRecorder() throws Exception {
        File song = new File(app.getFilesDir(), "My Song.mp3");
        assertTrue(song.createNewFile());
        File shortOne = new File(app.getFilesDir(), "Beep.mp3");
        assertTrue(shortOne.createNewFile());
        DeviceMediaStore.ROWS.add(new Object[]{1, song.getAbsolutePath(), "My Song.mp3", 10L, 2L, 20000, "Singer"});
        DeviceMediaStore.ROWS.add(new Object[]{2, shortOne.getAbsolutePath(), "Beep.mp3", 10L, 3L, 500, "X"});
        DeviceMediaStore.ROWS.add(new Object[]{3, new File(app.getFilesDir(), "gone.mp3").getAbsolutePath(), "gone.mp3", 10L, 4L, 30000, "Y"});
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");

        // The recorder opens the page for a result, as RecordPresenter.onPrepare does.
        Activity recorder = Robolectric.buildActivity(Activity.class).setup().get();
        Intent open = new Intent(recorder, AudioChoiceActivity.class);
        open.putExtra("audio_mode", 1);
        open.putExtra("cur_record_duration", 5000);
        open.putExtra("cur_record_max_duration", 15000);
        ActivityController<AudioChoiceActivity> controller = Robolectric.buildActivity(AudioChoiceActivity.class, open).setup();
        AudioChoiceActivity page = controller.get();

        page.findViewById(R.id.fx_fl_3).performClick();
        // The list shows the scan's rows below its header (tabs, search, record button).
        ListView list = (ListView) page.findViewById(R.id.fx_sv_song_choice_audio_lv);
        long end = System.currentTimeMillis() + 10000;
        TextView row = null;
        while ((row = rowTitled(list, "My Song.mp3")) == null) {
            if (System.currentTimeMillis() > end) {
                fail("the local song is not listed");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row = rowTitled(list, "My Song.mp3");
        assertEquals(list.getHeaderViewsCount() + 1, list.getAdapter().getCount());
        assertEquals(null, rowTitled(list, "Beep.mp3"));
        assertEquals(null, rowTitled(list, "gone.mp3"));

        View cell = row;
        while (!cell.hasOnClickListeners()) {
            assertNotNull(cell.getParent());
            cell = (View) cell.getParent();
        }
        cell.performClick();
        ShadowActivity.IntentForResult clip = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull(clip);
        assertEquals(1001, clip.requestCode);
        SvUgcMediaEntity chosen = clip.intent.getParcelableExtra("ugc_entity");
        assertEquals(song.getAbsolutePath(), chosen.mPath);

        // The clip screen answers OK: the page hands that answer back to the recorder and closes.
        Intent clipped = new Intent().putExtra("path", song.getAbsolutePath());
        shadowOf(page).receiveResult(clip.intent, Activity.RESULT_OK, clipped);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(song.getAbsolutePath(), shadowOf(page).getResultIntent().getStringExtra("path"));
    }

    /** The row view the list builds at each position below the header, as it would draw it. */
    private static TextView rowTitled(ListView list, String title) {
        if (list.getAdapter() == null) {
            return null;
        }
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            TextView t = findText(list.getAdapter().getView(i, null, list), title);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
