/*
 * Builds CursorLoaders over the external MediaStore files table, returning image and video rows
 * with the PROJECTION columns, newest "datetaken" first. Each factory picks a selection string and
 * matching positional arguments. The choice depends on whether the album is the "all" album and
 * whether SelectionConfig limits the picker to images or to videos, and every branch drops rows of
 * 10 bytes or less. When capture is enabled and a camera is available, loadInBackground puts one
 * placeholder row ahead of the query result. Content changes are ignored, so a loaded cursor is
 * not re-queried automatically.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.CaptureHelper;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;

public class AlbumMediaLoader extends CursorLoader {

    /**
     * One query over the external files table returns images and videos together, so callers need
     * no second cursor to merge.
     */
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    /**
     * Column order and count matter: the placeholder row in loadInBackground supplies ten values
     * in exactly this order, so adding or moving a column means changing that row too.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_ADDED,
            "datetaken",
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            "duration",
            MediaStore.MediaColumns.DATA
    };

    /**
     * Fills the two media_type placeholders of the "(media_type=? OR media_type=?)" clause, image
     * first and video second.
     */
    private static final String[] IMAGE_VIDEO_ARGS = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };

    /**
     * A single value, matching selections that contain only "media_type=?" before the size filter.
     */
    private static String[] buildTypeArgs(int mediaType) {
        return new String[]{String.valueOf(mediaType)};
    }

    /**
     * The order is image, video, then bucket id, matching "(media_type=? OR media_type=?) AND
     * bucket_id=?".
     */
    private static String[] buildAlbumArgs(String bucketId) {
        return new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                bucketId};
    }

    /**
     * The type comes before the bucket id, matching "media_type=? AND bucket_id=?".
     */
    private static String[] buildTypeAlbumArgs(int mediaType, String bucketId) {
        return new String[]{String.valueOf(mediaType), bucketId};
    }

    /**
     * The order must match "media_type=? AND bucket_id=? AND duration>?". For example, (video
     * type, "42", 5) becomes {video type, "42", "5"}, and the seconds value is passed through
     * unscaled.
     */
    public static String[] buildTypeAlbumDurationArgs(int mediaType, String bucketId, int seconds) {
        return new String[]{String.valueOf(mediaType), bucketId, String.valueOf(seconds)};
    }

    /**
     * The order matches "media_type=? AND duration>?", with the seconds value passed through as
     * given.
     */
    public static String[] buildTypeDurationArgs(int mediaType, int seconds) {
        return new String[]{String.valueOf(mediaType),
                String.valueOf(seconds)};
    }


    /**
     * True only when the "all" album was requested with capture; createImageVideoLoader and
     * single-album loaders always pass false.
     */
    private final boolean enableCapture;

    private AlbumMediaLoader(Context context, String selection, String[] selectionArgs,
                             boolean enableCapture) {
        // Every loader shares the URI, projection and descending "datetaken" sort order; only the
        // selection, its arguments and the capture flag differ.
        super(context, FILES_URI, PROJECTION, selection, selectionArgs,
                "datetaken" + " DESC");
        this.enableCapture = enableCapture;
    }

    /**
     * Returns every image and video over 10 bytes across all buckets, with no capture row;
     * ClassifyCollection uses this as its source.
     */
    public static CursorLoader createImageVideoLoader(Context context) {
        String selection = "("
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                + " OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                + ") AND "
                + MediaStore.MediaColumns.SIZE
                + "> 10";
        return new AlbumMediaLoader(context, selection, IMAGE_VIDEO_ARGS, false);
    }

    public static CursorLoader createAlbumLoader(Context context, Album album, boolean capture) {
        String selection;
        String[] selectionArgs;
        boolean enableCapture;
        // The "all" album has no bucket_id clause, so its argument arrays leave out the bucket id.
        if (album.isAll()) {
            if (SelectionConfig.getInstance().isImageOnly()) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                        + " AND "
                        + MediaStore.MediaColumns.SIZE
                        + ">10";
                selectionArgs = buildTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            } else if (SelectionConfig.getInstance().isVideoOnly()) {
                // Video-only lists keep just videos whose duration exceeds
                // SelectionConfig.videoDuration, passed as the second argument.
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                        + " AND "
                        + "duration"
                        + ">?"
                        + " AND "
                        + MediaStore.MediaColumns.SIZE
                        + ">10";
                int seconds = SelectionConfig.getInstance().videoDuration;
                selectionArgs = buildTypeDurationArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, seconds);
            } else {
                selection = "("
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                        + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                        + ") AND "
                        + MediaStore.MediaColumns.SIZE
                        + "> 10";
                selectionArgs = IMAGE_VIDEO_ARGS;
            }
            // The caller's capture request is honoured only for the "all" album.
            enableCapture = capture;
        } else {
            if (SelectionConfig.getInstance().isImageOnly()) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                        + " AND  "
                        + "bucket_id"
                        + "=?"
                        + " AND "
                        + MediaStore.MediaColumns.SIZE
                        + ">10";
                selectionArgs = buildTypeAlbumArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, album.getId());
            } else if (SelectionConfig.getInstance().isVideoOnly()) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                        + " AND  "
                        + "bucket_id"
                        + "=?"
                        + " AND "
                        + "duration"
                        + ">?"
                        + " AND "
                        + MediaStore.MediaColumns.SIZE
                        + ">10";
                int seconds = SelectionConfig.getInstance().videoDuration;
                selectionArgs = buildTypeAlbumDurationArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, album.getId(), seconds);
            } else {
                selection = "("
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                        + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                        + ") AND  "
                        + "bucket_id"
                        + "=?"
                        + " AND "
                        + MediaStore.MediaColumns.SIZE
                        + ">10";
                selectionArgs = buildAlbumArgs(album.getId());
            }
            // A single album never gets the capture row, whatever the caller asked for.
            enableCapture = false;
        }
        return new AlbumMediaLoader(context, selection, selectionArgs, enableCapture);
    }

    @Override
    public void onContentChanged() {
        // ignore content changes so the cursor is not reloaded
    }

    @Override
    public Cursor loadInBackground() {
        Cursor albums = super.loadInBackground();
        // The camera check runs on every background load, so the capture row comes and goes with
        // camera availability.
        if (enableCapture && CaptureHelper.isCameraAvailable(getContext())) {
            MatrixCursor dummy = new MatrixCursor(PROJECTION);
            // Id -1 marks the placeholder. The other values follow PROJECTION order: display name
            // "Capture", empty MIME type, zeros for size, dates, width, height and duration, and
            // an empty data path.
            dummy.addRow(new Object[]{-1L, "Capture", "", 0, 0, 0, 0, 0, 0, ""});
            // The placeholder comes first, so it sits at position 0 and every real media row is
            // shifted down by one.
            return new MergeCursor(new Cursor[]{dummy, albums});
        }
        return albums;
    }
}
