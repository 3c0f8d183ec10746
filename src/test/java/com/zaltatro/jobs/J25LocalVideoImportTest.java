package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.localvideo.entity.SVLocalVideoInfoEntity;
import com.zaltatro.fanxing.shortvideo.localvideo.ui.SVLocalVideoListActivity;
import com.zaltatro.fanxing.shortvideo.localvideo.ui.SVVideoClippingActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.ui.VideoEditActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui.LocalMaterialListFragment;
import com.zaltatro.shortvideoapp.module.preupload.PublishShortVideoActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J25: the recorder's upload entry (after the server's upload privilege) opens the material
 * picker on the device's media store, where two videos can be picked together, and a picture and
 * a video are picked and, with no song, go into the editor. The "upload video" page lists the device's videos its scan accepts (5 s to
 * the upload limit); a picked video, once its frames can be read, opens the clipping screen, where
 * the clip's start is moved and "下一步" cuts the clip (ffmpeg) into an upload session with its
 * cover and opens the publish page on it.
 */
@RunWith(RobolectricTestRunner.class)
public class J25LocalVideoImportTest {

    /**
     * The host has no media store: this one keeps the device's files in a table of the media
     * store's columns and answers the app's queries (selection, order) over it; videos only on the
     * video URI, no thumbnails.
     */
    public static class DeviceMediaStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " mime_type TEXT, media_type INTEGER, _size INTEGER, duration INTEGER, width INTEGER,"
                    + " height INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                    + " bucket_id TEXT, bucket_display_name TEXT)");
            return true;
        }

        /** A file of the device: a video (duration ms) or, with duration 0, a picture. */
        void add(File file, long durationMs, int width, int height, long time) {
            boolean video = durationMs > 0;
            ContentValues v = new ContentValues();
            v.put("_data", file.getAbsolutePath());
            v.put("_display_name", file.getName());
            v.put("mime_type", video ? "video/mp4" : "image/jpeg");
            v.put("media_type", video ? 3 : 1);
            v.put("_size", file.length());
            v.put("duration", durationMs);
            v.put("width", width);
            v.put("height", height);
            v.put("date_added", time);
            v.put("date_modified", time);
            v.put("datetaken", time * 1000);
            v.put("bucket_id", "camera");
            v.put("bucket_display_name", "Camera");
            db.insert("files", null, v);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().contains("thumbnails")) {
                return new MatrixCursor(new String[]{"_id", "_data"});
            }
            if (uri.getPath().contains("/video/")) {
                selection = "media_type=3" + (selection == null ? "" : " AND (" + selection + ")");
            }
            String id = uri.getLastPathSegment();
            if (id.matches("\\d+")) {
                selection = "_id=" + id + (selection == null ? "" : " AND (" + selection + ")");
            }
            return db.query("files", projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            Cursor c = query(uri, new String[]{"mime_type"}, null, null, null);
            return c.moveToFirst() ? c.getString(0) : null;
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
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void importsDeviceMediaFromTheRecorderAndFromTheVideoList() throws Exception {
        DeviceMediaStore store = Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        recorderUploadTakesDeviceVideoAndPictureIntoTheEditorWithoutSong(store);
        videoListPickIsClippedAndImported(store);
    }

    /**
     * The start slider moved to its end: the clip ends where the video ends, and when the player
     * gets there the preview goes on at the clip's start, not at the video's opening.
     */
    @Test
    public void clipEndingAtTheVideoEndPreviewsFromItsStartAgain() {
        SVLocalVideoInfoEntity info = new SVLocalVideoInfoEntity(1, "/sdcard/holiday.mp4", null, 20000, 1000);
        SVVideoClippingActivity clipping = Robolectric.buildActivity(SVVideoClippingActivity.class,
                SVVideoClippingActivity.createIntent(app, info)).setup().get();
        SeekBar start = (SeekBar) findView(clipping.getWindow().getDecorView(), SeekBar.class, null);
        start.setProgress(start.getMax());
        shadowOf(start).getOnSeekBarChangeListener().onProgressChanged(start, start.getMax(), true);
        shadowOf(start).getOnSeekBarChangeListener().onStopTrackingTouch(start);
        VideoView video = (VideoView) findView(clipping.getWindow().getDecorView(), VideoView.class, null);
        MediaPlayer player = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // The player reaches the video's end: a looping one goes on from 0 by itself, else it completes.
        if (player.isLooping()) {
            video.seekTo(0);
        } else {
            shadowOf(video).getOnCompletionListener().onCompletion(player);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertTrue(video.isPlaying());
        assertEquals(5000, video.getCurrentPosition());
    }

    /** The "upload video" page, then the clipping screen. */
    private void videoListPickIsClippedAndImported(DeviceMediaStore store) throws Exception {
        File clip = DeviceMedia.video(new File(app.getFilesDir(), "holiday.mp4"), "blue", 320, 240, 20);
        store.add(clip, 20000, 320, 240, 5L);
        store.add(new File(app.getFilesDir(), "short.mp4"), 3000, 320, 240, 6L);
        store.add(new File(app.getFilesDir(), "long.mp4"), 700000, 320, 240, 7L);
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouter.openLocalVideoList(home, true);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertNotNull(open);
        SVLocalVideoListActivity page = Robolectric.buildActivity(SVLocalVideoListActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fx_sv_local_upload_tip_tv).getVisibility());

        RecyclerView list = findRecycler(page.findViewById(R.id.fx_common_pulltorefresh_layout));
        assertNotNull(list);
        waitFor(() -> list.getAdapter().getItemCount() > 0, "the device video is not listed");
        assertEquals(1, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        assertNotNull(holder);
        ServerHost.tap(holder.itemView);

        ShadowActivity shadow = shadowOf(page);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The list's own opening (from PageRouter) is recorded first, with no request code.
        waitFor(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null
                && started[0].requestCode != -1, "the clipping screen is not opened");
        assertEquals(8699, started[0].requestCode);
        assertEquals(SVVideoClippingActivity.class.getName(), started[0].intent.getComponent().getClassName());
        SVLocalVideoInfoEntity picked = started[0].intent.getParcelableExtra("key_local_video_info");
        assertEquals(clip.getAbsolutePath(), picked.videoPath);
        assertEquals(20000L, picked.videoDuration);

        // Clipping: the clip is the cut length (15 s); the start is dragged to 3 s, "下一步" cuts it
        // into an upload session and opens the publish page.
        SVVideoClippingActivity clipping = Robolectric.buildActivity(SVVideoClippingActivity.class,
                started[0].intent).setup().get();
        SeekBar start = (SeekBar) findView(clipping.getWindow().getDecorView(), SeekBar.class, null);
        start.setProgress(3000);
        shadowOf(start).getOnSeekBarChangeListener().onProgressChanged(start, 3000, true);
        TextView range = (TextView) findView(clipping.getWindow().getDecorView(), TextView.class, "已选取");
        assertEquals("已选取 15.0 秒  00:03 - 00:18", range.getText().toString());
        ServerHost.tap(findView(clipping.getWindow().getDecorView(), Button.class, "下一步"));
        Intent toPublish = nextStarted(clipping, PublishShortVideoActivity.class);
        assertTrue(clipping.isFinishing());
        RecordSession session = SessionManager.getInstance().getSession(0);
        assertTrue(session.isUploadMode());
        assertEquals(15000L, session.getVideoDuration());
        assertEquals(15.0, DeviceMedia.seconds(session.getMergePath()), 0.2);
        assertEquals("video,audio", DeviceMedia.streams(session.getMergePath()));
        assertTrue(new File(session.getVideoCover()).length() > 0);

        // Publish page: "下一步", a title, "发布"; the clip goes up and home shows the upload's success.
        DeviceMedia.decoders();
        PublishShortVideoActivity preview = Robolectric.buildActivity(PublishShortVideoActivity.class, toPublish).setup().get();
        ServerHost.tap(preview.findViewById(R.id.sv_publish_next_btn));
        Intent toForm = shadowOf(preview).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(Activity.class.getClassLoader().loadClass(toForm.getComponent()
                .getClassName()).asSubclass(Activity.class), toForm).setup().get();
        ServerHost.type((EditText) form.findViewById(R.id.fx_sv_publish_desc_edit_text), "Holiday clip");
        ServerHost.tap(form.findViewById(R.id.fx_sv_publish_confirm_btn));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Activity homeAgain = J27PublishTest.openHome(form);
        J27PublishTest.waitLong("the upload to finish", () -> SessionManager.getInstance().getSession(0) == null
                && ServerHost.server().store().find("videos", "title", "Holiday clip") != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TextView done = (TextView) homeAgain.findViewById(R.id.fx_sv_publish_succeed_little_txt);
        assertTrue(done.isShown());
        assertEquals(app.getString(R.string.fx_sv_publish_succeed), done.getText().toString());
        File fetched = new File(app.getCacheDir(), "holiday-fetched.mp4");
        try (java.io.InputStream in = new java.net.URL(ServerHost.server().store().find("videos", "title",
                "Holiday clip").get("link").getAsString()).openStream()) {
            java.nio.file.Files.copy(in, fetched.toPath());
        }
        assertEquals(15.0, DeviceMedia.seconds(fetched.getPath()), 0.3);
    }

    /** The recorder's upload entry and the material picker, without a song. */
    private void recorderUploadTakesDeviceVideoAndPictureIntoTheEditorWithoutSong(DeviceMediaStore store) throws Exception {
        File video = DeviceMedia.video(new File(app.getFilesDir(), "walk.mp4"), "green", 320, 240, 3);
        File picture = DeviceMedia.picture(new File(app.getFilesDir(), "tree.jpg"), "yellow", 540, 960);
        store.add(video, 3000, 320, 240, 8L);
        store.add(picture, 0, 540, 960, 9L);
        store.add(DeviceMedia.video(new File(app.getFilesDir(), "run.mp4"), "red", 320, 240, 3), 3000, 320, 240, 7L);
        // Home's "+" opens the recorder; its shooting tab shows "上传" (the server's device check allows it).
        FxShortVideoRecorderActivity recorder = J23RecordTest.openRecorder();
        ServerHost.settle();

        // "上传" asks the server for the upload privilege and opens the picker on the device's media.
        ServerHost.tap(recorder.findViewById(R.id.sv_record_upload_stiv));
        Intent toPicker = nextStarted(recorder, SVFragContainerActivity.class);
        assertEquals(LocalMaterialListFragment.class.getName(), toPicker.getStringExtra("KEY_FRAG_CLASS"));
        Activity picker = Robolectric.buildActivity(SVFragContainerActivity.class, toPicker).setup().get();
        // The grid comes in once the media store has been read: videos first, then "全部" adds the pictures.
        TextView apply = (TextView) picker.findViewById(R.id.button_apply);
        RecyclerView videos = grid(picker, 2, "the device's videos are not listed");
        // Two videos are picked together, then let go again.
        tick(videos, 0);
        tick(videos, 1);
        assertEquals("确定(2)", apply.getText().toString());
        tick(videos, 0);
        tick(videos, 1);
        ServerHost.tap(picker.findViewById(R.id.fl_all_type));
        RecyclerView grid = grid(picker, 3, "the device's pictures are not listed");
        // Newest first: the picture, then a video; this picker mixes them: both are ticked and applied.
        tick(grid, 0);
        tick(grid, 1);
        assertEquals("确定(2)", apply.getText().toString());
        ServerHost.tap(apply);

        // The picture is imported and, with no song, the clips go to the editor.
        Intent toEditor = nextStarted(picker, VideoEditActivity.class);
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, toEditor).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(!editor.isFinishing());
        RecordSession session = SessionManager.getInstance().getSession(0);
        assertTrue(session.isUploadMode());
        assertEquals(null, session.getAudioEntity());
        List<VideoEditPlayParam> clips = session.getBeatEntity().mEditPlayParamList;
        assertEquals(2, clips.size());
        assertTrue(clips.get(0).isImageType);
        assertTrue(new File(clips.get(0).mergePath).length() > 0);
        assertEquals(video.getAbsolutePath(), clips.get(1).originalPath);
        assertEquals(3000, clips.get(1).duration);

        // The picker opened again and left with its back button closes.
        Activity again = Robolectric.buildActivity(SVFragContainerActivity.class, toPicker).setup().get();
        ServerHost.tap(again.findViewById(R.id.tv_back));
        assertTrue(again.isFinishing());
    }

    /** The picker's grid once it lists count items, laid out. */
    private static RecyclerView grid(Activity picker, int count, String msg) throws InterruptedException {
        final RecyclerView[] found = new RecyclerView[1];
        waitFor(() -> (found[0] = (RecyclerView) picker.findViewById(R.id.container).findViewById(R.id.recyclerview)) != null
                && found[0].getAdapter() != null && found[0].getAdapter().getItemCount() == count, msg);
        return found[0];
    }

    private static void tick(RecyclerView grid, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        ServerHost.tap(grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.check_view));
    }

    /** Waits for the next started activity of the class (started activities are recorded app-wide). */
    private static Intent nextStarted(Activity from, Class<?> type) throws InterruptedException {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        }, type.getSimpleName() + " is not opened");
        return found[0];
    }

    /** The first view of the type (whose text starts with text, when given). */
    private static View findView(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().startsWith(text))) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findView(g.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findRecycler(g.getChildAt(i));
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
        long end = System.currentTimeMillis() + 30000;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                fail(msg);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
