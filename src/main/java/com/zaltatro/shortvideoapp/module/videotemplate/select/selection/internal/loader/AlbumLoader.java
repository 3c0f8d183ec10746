package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;

/**
 * Loads the media folders (buckets) of the device with the pictures and videos in them. The
 * first row is the "all media" album with the total count and the newest item as cover; each
 * following row is one bucket (columns bucket_id, bucket_display_name, _data of its cover,
 * count).
 */
public class AlbumLoader extends CursorLoader {

    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    private static final String COLUMN_BUCKET_ID = "bucket_id";
    private static final String COLUMN_BUCKET_NAME = "bucket_display_name";
    private static final String[] COLUMNS = {
            MediaStore.Files.FileColumns._ID,
            COLUMN_BUCKET_ID,
            COLUMN_BUCKET_NAME,
            MediaStore.MediaColumns.DATA,
            Album.COLUMN_COUNT};
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            COLUMN_BUCKET_ID,
            COLUMN_BUCKET_NAME,
            MediaStore.MediaColumns.DATA};
    private static final String SELECTION = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " + MediaStore.MediaColumns.SIZE + ">0";
    private static final String[] SELECTION_ARGS = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
    private static final String SORT_ORDER = "datetaken DESC";

    private AlbumLoader(Context context) {
        super(context, QUERY_URI, PROJECTION, SELECTION, SELECTION_ARGS, SORT_ORDER);
    }

    public static CursorLoader createImageVideoLoader(Context context) {
        return new AlbumLoader(context);
    }

    /**
     * Groups the rows (newest first) by bucket: one row per bucket with its newest item as
     * cover, after the "all media" row.
     */
    @Override
    public Cursor loadInBackground() {
        Cursor items = super.loadInBackground();
        MatrixCursor albums = new MatrixCursor(COLUMNS);
        MatrixCursor all = new MatrixCursor(COLUMNS);
        int total = 0;
        String allCover = "";
        if (items != null) {
            java.util.LinkedHashMap<String, Object[]> buckets = new java.util.LinkedHashMap<>();
            int idIndex = items.getColumnIndex(MediaStore.Files.FileColumns._ID);
            int bucketIndex = items.getColumnIndex(COLUMN_BUCKET_ID);
            int nameIndex = items.getColumnIndex(COLUMN_BUCKET_NAME);
            int dataIndex = items.getColumnIndex(MediaStore.MediaColumns.DATA);
            while (items.moveToNext()) {
                String bucketId = bucketIndex >= 0 ? items.getString(bucketIndex) : null;
                String path = dataIndex >= 0 ? items.getString(dataIndex) : null;
                if (total == 0 && path != null) {
                    allCover = path;
                }
                total++;
                if (bucketId == null) {
                    continue;
                }
                Object[] row = buckets.get(bucketId);
                if (row == null) {
                    row = new Object[]{
                            idIndex >= 0 ? items.getLong(idIndex) : 0L,
                            bucketId,
                            nameIndex >= 0 ? items.getString(nameIndex) : "",
                            path,
                            0L};
                    buckets.put(bucketId, row);
                }
                row[4] = ((Long) row[4]) + 1;
            }
            items.close();
            for (Object[] row : buckets.values()) {
                albums.addRow(row);
            }
        }
        all.addRow(new Object[]{Long.valueOf(Album.ALBUM_ID_ALL), Album.ALBUM_ID_ALL, Album.ALBUM_NAME_ALL, allCover, (long) total});
        return new MergeCursor(new Cursor[]{all, albums});
    }

    @Override
    public void onContentChanged() {
        // The media store changes often while the camera saves files; the album list is loaded
        // once per screen.
    }
}
