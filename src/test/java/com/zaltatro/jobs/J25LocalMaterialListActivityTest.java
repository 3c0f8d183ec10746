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
import android.os.Bundle;
import android.os.Looper;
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
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.event.SizeConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialKind;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.AlbumPreviewActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.MaterialListenerAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui.LocalMaterialListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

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
 * LocalMaterialListActivity, which nothing in the app opens, started by its manifest entry over a
 * media store of pictures and videos in two folders, after a caller set up a beat's first pick
 * through the app's SelectionHost (type tabs, nine picks, the beat's song, a listener): it lists
 * the albums, switches to one, hands a checked item on to its preview, offers the classify tab
 * once its classifier has grouped the media, lists the groups and a group's items, and hands the
 * picks on to the listener when applied.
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

    /** Three outings a day apart at noon, six items each; the first two in Camera, the third in Downloads. */
    private void fillMediaStore() throws Exception {
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        long day = 24 * 3600 * 1000L;
        long now = MaterialKind.startOfDay(System.currentTimeMillis()) - day / 2;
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
    public void listsAlbumsSwitchesClassifiesAndHandsOnThePicks() throws Exception {
        fillMediaStore();
        // A caller sets up a beat's first pick through the app's SelectionHost, as SelectionLauncher does.
        BeatEntity beat = new BeatEntity();
        beat.audio = new AudioEntity();
        beat.audio.hash = "song";
        List<MaterialItem> handed = new ArrayList<>();
        SelectionHost.from(Robolectric.setupActivity(Activity.class))
                .choose(MimeType.ofAll(), false, true)
                .showSelectIndex(true).showTypeBar(true).maxSelectable(9).finish(true).beatEntity(beat)
                .createFragment(new MaterialListenerAdapter() {
                    @Override
                    public void onSelected(List<MaterialItem> items, Context context) {
                        handed.addAll(items);
                    }
                }, false);
        Intent open = new Intent().setClassName(app, LocalMaterialListActivity.class.getName());
        assertNotNull("no manifest entry", app.getPackageManager().resolveActivity(open, 0));
        LocalMaterialListActivity page = Robolectric.buildActivity(LocalMaterialListActivity.class, open).setup().get();
        waitFor(() -> count(page, R.id.recyclerview) == 18, "all media not listed");
        TextView album = (TextView) page.findViewById(R.id.tv_selected_album);
        assertEquals("所有照片", album.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.d8).getVisibility());

        // The album list: all media, Camera, Downloads; Downloads is picked.
        ServerHost.tap(album);
        Dialog albums = ShadowDialog.getLatestDialog();
        assertTrue(albums.isShowing());
        ListView list = find(albums.getWindow().getDecorView(), ListView.class);
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
        tapRow(list, 3);
        waitFor(() -> count(page, R.id.recyclerview) == 6, "the album is not switched");
        assertEquals("Downloads", album.getText().toString());

        // An item is checked, then its thumbnail opens the preview, which gets the item and the selection.
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.recyclerview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        ServerHost.tap(cell.findViewById(R.id.check_view));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确定(1)", ((TextView) page.findViewById(R.id.d7)).getText().toString());
        ServerHost.tap(cell.findViewById(R.id.media_thumbnail));
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(AlbumPreviewActivity.class.getName(), preview.getComponent().getClassName());
        MaterialItem item = preview.getParcelableExtra("extra_item");
        List<MaterialItem> picked = preview.getBundleExtra("extra_default_bundle").getParcelableArrayList("state_selection");
        assertEquals(1, picked.size());
        assertEquals(item.path, picked.get(0).path);
        assertTrue(item.path, item.path.matches(".*/m1[2-7]\\.(mp4|jpg)"));
        // The preview goes to the background, where the system saves its state, comes back and is
        // closed: the pick stays, so it is among those handed on below.
        ActivityController<AlbumPreviewActivity> shown = Robolectric.buildActivity(AlbumPreviewActivity.class, preview).setup();
        shown.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        shown.get().onBackPressed();

        // The screen's classifier groups the media into three outings, and the classify tab is offered.
        waitFor(() -> page.findViewById(R.id.lt).getVisibility() == View.VISIBLE, "no classify tab");
        List<MaterialKind> kinds = CollectionRepository.getInstance().getMaterialKinds();
        assertEquals(3, kinds.size());
        assertEquals(new File(app.getFilesDir(), "m0.mp4").getAbsolutePath(), kinds.get(0).mMaterialItems.get(0).path);
        assertEquals(2, kinds.get(2).videoCount);

        // The classify tab lists the outings; the newest one opens on its day with its six items,
        // and its day's select-all picks them.
        ServerHost.tap(page.findViewById(R.id.lt));
        waitFor(() -> count(page, R.id.intelligent_classify_recyclerview) == 3, "the outings are not listed");
        assertEquals(View.VISIBLE, page.findViewById(R.id.lv).getVisibility());
        RecyclerView outings = (RecyclerView) page.findViewById(R.id.intelligent_classify_recyclerview);
        tapRow(outings, 0);
        assertEquals(View.GONE, page.findViewById(R.id.d8).getVisibility());
        assertEquals(7, count(page, R.id.sub_classify_recyclerview));
        RecyclerView days = (RecyclerView) page.findViewById(R.id.sub_classify_recyclerview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView selectAll = (TextView) days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.material_sub_kind_select);
        ServerHost.tap(selectAll);
        assertEquals("取消选择", selectAll.getText().toString());
        assertEquals("确定(7)", ((TextView) page.findViewById(R.id.d7)).getText().toString());

        // Applied (a moment after the preview tap, past the screen's double-tap guard): the seven
        // picks go to the caller's listener, and the screen closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ServerHost.tap(page.findViewById(R.id.d7));
        List<String> paths = new ArrayList<>();
        for (MaterialItem m : handed) {
            paths.add(m.path);
        }
        assertEquals(7, paths.size());
        assertTrue(paths.contains(item.path));
        assertTrue(paths.contains(new File(app.getFilesDir(), "m5.jpg").getAbsolutePath()));
        assertNotNull(EventBus.getDefault().getStickyEvent(SizeConfig.class));
        assertTrue(page.isFinishing());
    }

    @Test
    public void picksForACallerWithoutASongAreHandedOn() throws Exception {
        fillMediaStore();
        // A caller sets up a pick with no beat, so no song: one item is checked and applied.
        List<MaterialItem> handed = new ArrayList<>();
        SelectionHost.from(Robolectric.setupActivity(Activity.class))
                .choose(MimeType.ofAll(), false, false)
                .showSelectIndex(true).showTypeBar(true).maxSelectable(9).finish(true)
                .createFragment(new MaterialListenerAdapter() {
                    @Override
                    public void onSelected(List<MaterialItem> items, Context context) {
                        handed.addAll(items);
                    }
                }, false);
        Intent open = new Intent().setClassName(app, LocalMaterialListActivity.class.getName());
        LocalMaterialListActivity page = Robolectric.buildActivity(LocalMaterialListActivity.class, open).setup().get();
        waitFor(() -> count(page, R.id.recyclerview) == 18, "all media not listed");
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.recyclerview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ServerHost.tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("确定(1)", ((TextView) page.findViewById(R.id.d7)).getText().toString());
        ServerHost.tap(page.findViewById(R.id.d7));
        assertEquals(1, handed.size());
        assertTrue(page.isFinishing());
    }

    /** Taps a list's row as a person does: scrolled on screen, tapped, and the click let through after its pressed state. */
    private static void tapRow(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        ServerHost.tap(list.getChildAt(position - list.getFirstVisiblePosition()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ServerHost.tap(list.findViewHolderForAdapterPosition(position).itemView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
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
