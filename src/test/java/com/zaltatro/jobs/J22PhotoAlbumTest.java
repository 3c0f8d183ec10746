package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoGridAdapter;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoCommentListActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoFullScreenActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.shortvideoapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J22: the old photo album (opened by its manifest entry) lists the user's photos a page at a
 * time, adds one picked from the device (uploaded to the server), shows one full screen with its
 * comments, posts a comment, and deletes the user's own photo.
 */
@RunWith(RobolectricTestRunner.class)
public class J22PhotoAlbumTest {

    /** The host has no media store: this one holds the device's pictures. */
    public static class DevicePictures extends ContentProvider {
        static final String[] COLUMNS = {"_id", "_data", "_size", "width", "height", "mime_type", "date_modified"};
        static Object[] row;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(COLUMNS);
            c.addRow(row);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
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

    @BeforeClass
    public static void startServer() {
        ServerHost.start();
    }

    @Test
    public void albumPagesUploadsShowsCommentsAndDeletesOwnPhoto() throws Exception {
        GdxNativesLoader.disableNativesLoading = true;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Lin's album on the server: the seed's two photos and 28 older ones, 30 in all.
        for (int i = 0; i < 28; i++) {
            JsonObject photo = new JsonObject();
            photo.addProperty("photoId", 100 + i);
            photo.addProperty("userId", 1001);
            photo.addProperty("url", ServerHost.server().url() + "/media/cover1.jpg");
            photo.addProperty("photoName", "Old " + i);
            ServerHost.server().store().insert("photos", photo);
        }
        JsonObject sunny = new JsonObject();
        sunny.addProperty("commentId", 50);
        sunny.addProperty("photoId", 1);
        sunny.addProperty("content", "Sunny");
        ServerHost.server().store().insert("photo_comments", sunny);
        File picture = new File(app.getExternalFilesDir(null), "park.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        DevicePictures.row = new Object[]{7, picture.getAbsolutePath(), picture.length(), 300, 200, "image/jpeg", 1L};
        Robolectric.setupContentProvider(DevicePictures.class, "media");

        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        LoginHost.login(me, "lin", "lin-pass-1");
        PhotoListActivity album = Robolectric.buildActivity(PhotoListActivity.class,
                new Intent(app, PhotoListActivity.class)).setup().get();
        ServerHost.settle();
        RecyclerView grid = (RecyclerView) ((ViewGroup) album.findViewById(R.id.fx_common_pulltorefresh_layout)).getChildAt(0);
        PhotoGridAdapter photos = (PhotoGridAdapter) grid.getAdapter();
        assertEquals(28, photos.getPhotoCount());
        assertEquals("Station", photos.getPhotos().get(0).photoName);
        // Scrolled to the end, the grid asks for the next page.
        drag(grid, -3000);
        ServerHost.settle();
        assertEquals(30, photos.getPhotoCount());
        drag(grid, 3000);

        // Upload: the picker lists the device's picture; the chosen one goes to the server.
        LoginHost.click(album.findViewById(R.id.fx_photo_list_upload_tv));
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, pick.intent).setup().get();
        RecyclerView pictures = (RecyclerView) select.findViewById(R.id.photo_list);
        ServerHost.waitFor("the device's pictures", () -> pictures.getAdapter().getItemCount() == 2
                && pictures.findViewHolderForAdapterPosition(1) != null);
        ServerHost.tap(pictures.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(select.isFinishing());
        shadowOf(album).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The album reloads its first page, which now starts with the upload.
        ServerHost.waitFor("the uploaded photo", () -> photos.getPhotos().get(0).url.startsWith(ServerHost.server().url() + "/files/"));
        ServerHost.settle();
        assertEquals(28, photos.getPhotoCount());

        // Full screen: the second photo, with its two comments; a comment is posted.
        ServerHost.tap(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fx_photo_list_item_iv));
        PhotoFullScreenActivity full = Robolectric.buildActivity(PhotoFullScreenActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        ServerHost.waitFor("the photo's place in the album", () -> "2/28".equals(full.getTitle().toString()));
        TextView discuss = (TextView) full.findViewById(R.id.fx_photo_fullscreen_comment);
        assertEquals("2", discuss.getText().toString());
        LoginHost.click(discuss);
        PhotoCommentListActivity comments = Robolectric.buildActivity(PhotoCommentListActivity.class,
                shadowOf(full).getNextStartedActivity()).setup().get();
        ServerHost.settle();
        ListView list = (ListView) comments.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Which station is this?", ((PhotoCommentInfo) list.getAdapter().getItem(0)).content);
        LoginHost.click(comments.findViewById(R.id.add_comment_btn));
        ViewGroup bar = (ViewGroup) ((ViewGroup) comments.findViewById(R.id.input_root_layout)).getChildAt(0);
        ServerHost.type((EditText) bar.getChildAt(0), "The 8 o'clock one");
        LoginHost.click(bar.getChildAt(1));
        ServerHost.settle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("The 8 o'clock one", ((PhotoCommentInfo) list.getAdapter().getItem(0)).content);
        assertEquals("3", discuss.getText().toString());

        // Delete: the own photo goes from the server, the viewer and the album.
        // The viewer's tools and title bar hid themselves two seconds after it opened: a tap on the
        // photo brings them back.
        assertFalse(full.findViewById(R.id.fx_photo_fullscreen_op).isShown());
        LoginHost.click(ServerHost.find(full.getWindow().getDecorView(), ViewPager.class));
        LoginHost.click(full.findViewById(R.id.fx_photo_fullscreen_op));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ServerHost.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        ServerHost.settle();
        assertEquals("1/27", full.getTitle().toString());
        assertNull(ServerHost.server().store().find("photos", "photoId", 2));
        assertEquals(27, photos.getPhotoCount());
        // Deleting the first photo shows the next one's comment count (Beach has one).
        LoginHost.click(full.findViewById(R.id.fx_photo_fullscreen_op));
        ServerHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ServerHost.settle();
        assertEquals("1/26", full.getTitle().toString());
        assertEquals("1", discuss.getText().toString());
    }

    /** A finger drag over the view by dy pixels, as a person scrolls. */
    private static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = dy < 0 ? view.getHeight() - 10 : 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
