package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.picker.CollectionRepository;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.SelectionHost;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine.FrescoImageLoader;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.ClassifyCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.MaterialListener;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui.LocalMaterialListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * LocalMaterialListActivity, which nothing in the app opens, started by its manifest entry over a
 * media store of pictures and videos in two folders: it lists the albums, switches to one, offers
 * the classify tab once the library is classified, and hands the picked items to the caller's
 * listener when applied.
 */
@RunWith(RobolectricTestRunner.class)
public class J25LocalMaterialListActivityTest {

    /** The host's media store: one files table that the app queries with its own selections. */
    public static class DeviceMediaStore extends J25LocalVideoImportTest.DeviceMediaStore {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " mime_type TEXT, media_type INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                    + " _size INTEGER, date_added INTEGER, datetaken INTEGER, width INTEGER, height INTEGER,"
                    + " duration INTEGER, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String id = uri.getLastPathSegment();
            if (id != null && id.matches("\\d+")) {
                selection = "_id=?";
                args = new String[]{id};
            }
            return db.query("files", projection, selection, args, null, null, sort);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Three outings a day apart, six items each; the first two in Camera, the third in Downloads. */
    private void fillMediaStore() throws Exception {
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        long day = 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        for (int i = 0; i < 18; i++) {
            boolean video = i % 3 == 0;
            File f = new File(app.getFilesDir(), "m" + i + (video ? ".mp4" : ".jpg"));
            assertTrue(f.createNewFile());
            ContentValues v = new ContentValues();
            v.put("_id", i + 1);
            v.put("_data", f.getAbsolutePath());
            v.put("_display_name", f.getName());
            v.put("mime_type", video ? "video/mp4" : "image/jpeg");
            v.put("media_type", video ? 3 : 1);
            v.put("bucket_id", i < 12 ? "1" : "2");
            v.put("bucket_display_name", i < 12 ? "Camera" : "Downloads");
            v.put("_size", 5000);
            v.put("datetaken", now - (i / 6) * day - (i % 6) * 60000L);
            v.put("width", 1080);
            v.put("height", 1920);
            v.put("duration", video ? 20000 : 0);
            DeviceMediaStore.db.insert("files", null, v);
        }
    }

    @Test
    public void listsAlbumsSwitchesClassifiesAndHandsOnThePick() throws Exception {
        fillMediaStore();
        // The library is classified by the app's classifier (outings of media taken close together).
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassifyCollection classify = new ClassifyCollection();
        classify.attach(home, null);
        classify.startLoading();
        waitFor(() -> CollectionRepository.getInstance().getMaterialKinds().size() == 3, "the media is not classified");

        // The caller's settings: all media with the type tabs, up to 9 picks for a beat's song.
        final List<MaterialItem> handedOn = new ArrayList<>();
        BeatEntity beat = new BeatEntity();
        beat.audio = new AudioEntity();
        beat.audio.hash = "song";
        SelectionHost.from(home).choose(MimeType.ofAll(), false, false).showTypeBar(true).maxSelectable(9)
                .spanCount(4).imageEngine(new FrescoImageLoader()).beatEntity(beat).finish(true);
        SelectionConfig.beatMode = true;
        SelectionConfig.getInstance().listener = new MaterialListener() {
            @Override
            public void onSelected(List<MaterialItem> items, Context context) {
                handedOn.addAll(items);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        };

        Intent open = new Intent().setClassName(app, LocalMaterialListActivity.class.getName());
        assertNotNull("no manifest entry", app.getPackageManager().resolveActivity(open, 0));
        LocalMaterialListActivity page = Robolectric.buildActivity(LocalMaterialListActivity.class, open).setup().get();
        waitFor(() -> count(page, R.id.recyclerview) == 18, "all media not listed");
        TextView album = (TextView) page.findViewById(R.id.tv_selected_album);
        assertEquals("所有照片", album.getText().toString());

        // The album list: all media, Camera, Downloads; Downloads is picked.
        album.performClick();
        Dialog albums = ShadowDialog.getLatestDialog();
        assertTrue(albums.isShowing());
        ListView list = find(albums.getWindow().getDecorView(), ListView.class);
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
        list.performItemClick(null, 3, 3);
        waitFor(() -> count(page, R.id.recyclerview) == 6, "the album is not switched");
        assertEquals("Downloads", album.getText().toString());

        // Three outings were found, so the classify tab is offered; it lists them.
        View classifyTab = page.findViewById(R.id.lt);
        assertEquals(View.VISIBLE, classifyTab.getVisibility());
        classifyTab.performClick();
        waitFor(() -> count(page, R.id.intelligent_classify_recyclerview) == 3, "the outings are not listed");

        // Back on all media, two items are checked and applied: they are handed to the caller.
        page.findViewById(R.id.lk).performClick();
        waitFor(() -> count(page, R.id.recyclerview) == 18, "all media not listed again");
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.recyclerview);
        for (int i = 0; i < 2; i++) {
            layout(grid);
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.check_view).performClick();
        }
        assertEquals("c8 2", ((TextView) page.findViewById(R.id.d7)).getText().toString());
        page.findViewById(R.id.d7).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, handedOn.size());
        assertEquals(new File(app.getFilesDir(), "m0.mp4").getAbsolutePath(), handedOn.get(0).path);
        assertTrue(page.isFinishing());
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static int count(Activity page, int id) {
        RecyclerView grid = (RecyclerView) page.findViewById(id);
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getItemCount();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T r = find(g.getChildAt(i), type);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private interface Cond {
        boolean ok();
    }

    private static void waitFor(Cond c, String msg) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                fail(msg);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
