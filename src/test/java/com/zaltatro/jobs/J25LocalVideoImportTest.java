package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.localvideo.entity.SVLocalVideoInfoEntity;
import com.zaltatro.fanxing.shortvideo.localvideo.ui.SVLocalVideoListActivity;
import com.zaltatro.fanxing.shortvideo.localvideo.ui.SVVideoClippingActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.preupload.PublishShortVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J25: the "upload video" page lists the device's videos its media-store scan accepts (5 s to the
 * upload limit); a picked video, once its frames can be read, opens the clipping screen, where the
 * clip's start is moved and "下一步" cuts the clip (ffmpeg) into an upload session with its cover
 * and opens the publish page on it.
 */
@RunWith(RobolectricTestRunner.class)
public class J25LocalVideoImportTest {

    /** The host has no media store: this one holds the device's video rows (and no thumbnails). */
    public static class DeviceMediaStore extends ContentProvider {
        static final List<Object[]> ROWS = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().contains("thumbnails")) {
                return new MatrixCursor(new String[]{"_id", "_data"});
            }
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "duration", "_size",
                    "_display_name", "date_modified"});
            for (Object[] row : ROWS) {
                long d = ((Number) row[2]).longValue();
                if (d > Long.parseLong(args[0]) && d < Long.parseLong(args[1])) {
                    c.addRow(row);
                }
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
    public void listsDeviceVideosAndPickOpensClipping() throws Exception {
        File clip = DeviceMedia.video(new File(app.getFilesDir(), "holiday.mp4"), "blue", 320, 240, 20);
        DeviceMediaStore.ROWS.add(new Object[]{1, clip.getAbsolutePath(), 20000, 100L, "holiday.mp4", 5L});
        DeviceMediaStore.ROWS.add(new Object[]{2, new File(app.getFilesDir(), "short.mp4").getAbsolutePath(), 3000, 100L, "short.mp4", 6L});
        DeviceMediaStore.ROWS.add(new Object[]{3, new File(app.getFilesDir(), "long.mp4").getAbsolutePath(), 700000, 100L, "long.mp4", 7L});
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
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
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        assertNotNull(holder);
        holder.itemView.performClick();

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
        ((Button) findView(clipping.getWindow().getDecorView(), Button.class, "下一步")).performClick();
        // Started activities are recorded app-wide: the list's own opening comes first.
        waitFor(() -> {
            Intent next = shadowOf(clipping).getNextStartedActivity();
            return next != null && PublishShortVideoActivity.class.getName().equals(next.getComponent().getClassName());
        }, "the publish page is not opened");
        assertTrue(clipping.isFinishing());
        RecordSession session = SessionManager.getInstance().getSession(0);
        assertTrue(session.isUploadMode());
        assertEquals(15000L, session.getVideoDuration());
        assertEquals(15.0, DeviceMedia.seconds(session.getMergePath()), 0.2);
        assertEquals("video,audio", DeviceMedia.streams(session.getMergePath()));
        assertTrue(new File(session.getVideoCover()).length() > 0);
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
