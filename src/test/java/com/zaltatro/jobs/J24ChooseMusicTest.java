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
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchActivity;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioCatalogDetailActivity;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.fanxing.shortvideo.song.ui.SingerCatalogsActivity;
import com.zaltatro.fanxing.shortvideo.song.ui.SingerCatalogsListActivity;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.module.record.recordopt.presenter.RecordPresenter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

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
 * whose OK result is handed back to the recorder. Online, it lists the server's hot songs, song
 * catalogs, favourites, singer catalogs and search results, and a chosen song is downloaded with
 * its lyric and handed to the recorder.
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

        // The recorder, which a logged-in user reaches, opens the page for a result, as RecordPresenter.onPrepare does.
        Activity recorder = Robolectric.buildActivity(Activity.class).setup().get();
        LoginHost.login(recorder, "lin", "lin-pass-1");
        Intent open = new Intent(recorder, AudioChoiceActivity.class);
        open.putExtra("audio_mode", 1);
        open.putExtra("cur_record_duration", 5000);
        open.putExtra("cur_record_max_duration", 15000);
        ActivityController<AudioChoiceActivity> controller = Robolectric.buildActivity(AudioChoiceActivity.class, open).setup();
        AudioChoiceActivity page = controller.get();

        ServerHost.tap(page.findViewById(R.id.fx_fl_3));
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

        ServerHost.tap(row);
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

    @Test
    public void onlineListsCatalogsSingersAndSearchHandTheChosenSongToRecorder() throws Exception {
        Activity recorder = Robolectric.buildActivity(Activity.class).setup().get();
        LoginHost.login(recorder, "lin", "lin-pass-1");
        Intent open = new Intent(recorder, AudioChoiceActivity.class);
        open.putExtra("audio_mode", 1);
        open.putExtra("cur_record_duration", 3000);
        AudioChoiceActivity page = Robolectric.buildActivity(AudioChoiceActivity.class, open).setup().get();
        ServerHost.settle();
        ListView list = (ListView) page.findViewById(R.id.fx_sv_song_choice_audio_lv);
        assertEquals("[Summer Steps, Night Train, Morning Run]", titles(list).toString());
        GridView catalogs = (GridView) page.findViewById(R.id.fx_sv_song_choice_audio_tab_gv);
        assertEquals(3, catalogs.getAdapter().getCount());
        // The favourites tab lists the user's favourite songs.
        LoginHost.click(list.findViewById(R.id.fx_fl_2));
        ServerHost.settle();
        assertEquals("[Night Train]", titles(list).toString());
        LoginHost.click(list.findViewById(R.id.fx_fl_1));
        ServerHost.settle();

        // A catalog lists its songs.
        row(list, 0);
        ServerHost.tap(catalogs.getChildAt(0));
        AudioCatalogDetailActivity dance = Robolectric.buildActivity(AudioCatalogDetailActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        ServerHost.settle();
        assertEquals("[Morning Run, Summer Steps]", titles((ListView) ((ViewGroup) dance.findViewById(R.id.fx_common_pulltorefresh_layout)).getChildAt(0)).toString());

        // Search by a keyword of the song's name.
        LoginHost.click(page.findViewById(R.id.fx_sv_song_choice_search));
        SVSearchActivity search = Robolectric.buildActivity(SVSearchActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        EditText keyword = ((FXInputEditText) search.findViewById(R.id.search_edit)).getEditText();
        ServerHost.type(keyword, "night");
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ServerHost.settle();
        assertEquals("[Night Train]", titles((ListView) search.findViewById(R.id.search_result_listview)).toString());

        // The singer catalogs, a catalog's singers, a singer's songs; the chosen song is
        // downloaded with its lyric and goes back through every page to the recorder.
        row(list, 0);
        ServerHost.tap(catalogs.getChildAt(2));
        ShadowActivity.IntentForResult toSingers = shadowOf(page).getNextStartedActivityForResult();
        SingerCatalogsActivity singerCatalogs = Robolectric.buildActivity(SingerCatalogsActivity.class, toSingers.intent).setup().get();
        ServerHost.settle();
        RecyclerView catalogList = (RecyclerView) singerCatalogs.findViewById(R.id.fx_sv_singer_catalogs_recyclerview);
        ServerHost.tap(catalogList.findViewHolderForAdapterPosition(1).itemView);
        ShadowActivity.IntentForResult toSingerList = shadowOf(singerCatalogs).getNextStartedActivityForResult();
        SingerCatalogsListActivity singers = Robolectric.buildActivity(SingerCatalogsListActivity.class, toSingerList.intent).setup().get();
        ServerHost.settle();
        ListView singerList = (ListView) singers.findViewById(R.id.fx_sv_singer_catalogs_list_lv);
        View mei = findText(singerList.getAdapter().getView(1, null, singerList), "Mei Sings");
        assertNotNull(mei);
        ServerHost.tap(row(singerList, 1));
        // The list tells its row's click after the pressed state shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.IntentForResult toSongs = shadowOf(singers).getNextStartedActivityForResult();
        AudioCatalogDetailActivity songs = Robolectric.buildActivity(AudioCatalogDetailActivity.class, toSongs.intent).setup().get();
        ServerHost.settle();
        ListView songList = (ListView) ((ViewGroup) songs.findViewById(R.id.fx_common_pulltorefresh_layout)).getChildAt(0);
        assertEquals("[Night Train]", titles(songList).toString());
        // A tap on the song's row plays it and slides its choose button in.
        ServerHost.tap(row(songList, songList.getHeaderViewsCount()).findViewById(R.id.fx_sv_restrict_item));
        ServerHost.tap(row(songList, songList.getHeaderViewsCount()).findViewById(R.id.fx_sv_audio_choice_tv));
        ServerHost.waitFor("the chosen song", songs::isFinishing);
        Intent chosen = shadowOf(songs).getResultIntent();
        AudioEntity music = chosen.getParcelableExtra("music");
        assertEquals(502, music.audio_id);
        assertTrue(new File(music.path).length() > 0);
        // Its word-timed lyric is kept as a .krc file, whose lines the recorder's lyric panel shows.
        assertTrue(music.lyricPath.endsWith(".krc"));
        assertEquals("Night train to the sea|Count the lights with me",
                String.join("|", LyricManager.create().load(music.lyricPath).lyricData.getLines()));
        shadowOf(singers).receiveResult(toSongs.intent, Activity.RESULT_OK, chosen);
        shadowOf(singerCatalogs).receiveResult(toSingerList.intent, Activity.RESULT_OK, shadowOf(singers).getResultIntent());
        shadowOf(page).receiveResult(toSingers.intent, Activity.RESULT_OK, shadowOf(singerCatalogs).getResultIntent());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(502, ((AudioEntity) shadowOf(page).getResultIntent().getParcelableExtra("music")).audio_id);
    }

    @Test
    public void recorderMusicButtonChoosesAHotSongByFinger() throws Exception {
        // Home's "+" (lin logs in on the way, on a device nobody is logged in on) opens the recorder; its music button the page.
        UserSession.clear();
        FxShortVideoRecorderActivity recorder = J23RecordTest.openRecorder();
        ServerHost.tap(recorder.findViewById(R.id.sv_record_music_stiv));
        ShadowActivity.IntentForResult toMusic = shadowOf(recorder).getNextStartedActivityForResult();
        AudioChoiceActivity page = Robolectric.buildActivity(AudioChoiceActivity.class, toMusic.intent).setup().get();
        ServerHost.settle();
        // The host's player plays no files: it is told the songs' length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));

        // On the 歌曲 tab a tap on the hot song's row plays it and slides its 选择 in; 选择 downloads it with its lyric.
        ListView list = (ListView) page.findViewById(R.id.fx_sv_song_choice_audio_lv);
        assertEquals("Summer Steps", rowTitled(list, "Summer Steps").getText().toString());
        View song = row(list, list.getHeaderViewsCount()).findViewById(R.id.fx_sv_audio_item_root_layout);
        ServerHost.tap(song);
        ServerHost.waitFor("the song playing", () -> AudioPlaybackManager.getInstance().getCurrentAudio() != null
                && AudioPlaybackManager.getInstance().getCurrentAudio().isPlaying);
        assertEquals(501, AudioPlaybackManager.getInstance().getCurrentAudio().audio_id);
        ServerHost.tap(song.findViewById(R.id.fx_sv_audio_choice_tv));
        ServerHost.waitFor("the chosen song", page::isFinishing);

        // The recorder holds the song and its lyric.
        shadowOf(recorder).receiveResult(toMusic.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        RecordSession session = ((RecordPresenter) J23RecordTest.field(recorder, "pageController")).getRecordSession();
        assertEquals("Summer Steps", session.getAudioName());
        assertTrue(new File(session.getAudioPath()).length() > 0);
        assertEquals("Summer steps on the sand|Dance until the sun goes down",
                String.join("|", LyricManager.create().load(session.getLyricPath()).lyricData.getLines()));
    }

    /** The song names of a song list's rows below its header. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.fx_sv_restrict_item)).getText().toString());
        }
        return titles;
    }

    /** The row on screen for position, after scrolling the list to it. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The title of the row below the header that shows it, scrolled on screen. */
    private static TextView rowTitled(ListView list, String title) {
        if (list.getAdapter() == null) {
            return null;
        }
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            TextView t = findText(row(list, i), title);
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
