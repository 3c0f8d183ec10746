package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;

/**
 * One picture or video of the device's media store, as the picker shows and selects it. The
 * clip range (startTime/endTime, ms) is set when the item is trimmed or split.
 */
public class MaterialItem implements Parcelable, Cloneable {

    public static final long ITEM_ID_CAPTURE = -1;
    public static final String ITEM_DISPLAY_NAME_CAPTURE = "Capture";

    public long id;
    public String mimeType;
    public Uri uri;
    public String displayName;
    public String path;
    public long size;
    /** Length of a video in ms; 0 for pictures. */
    public long duration;
    public long dateTaken;
    public int width;
    public int height;
    /** Rotation of the video stream, 0/90/180/270. */
    public int degree;
    public long startTime;
    public long endTime;

    public MaterialItem() {
    }

    public MaterialItem(long id, String mimeType, long size, long duration) {
        this.id = id;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
        this.endTime = duration;
        this.uri = buildUri(id, mimeType);
    }

    protected MaterialItem(Parcel in) {
        id = in.readLong();
        mimeType = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        displayName = in.readString();
        path = in.readString();
        size = in.readLong();
        duration = in.readLong();
        dateTaken = in.readLong();
        width = in.readInt();
        height = in.readInt();
        degree = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    private static Uri buildUri(long id, String mimeType) {
        Uri contentUri;
        if (isImage(mimeType)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (isVideo(mimeType)) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = MediaStore.Files.getContentUri("external");
        }
        return ContentUris.withAppendedId(contentUri, id);
    }

    /**
     * Reads the row the cursor stands on (columns of AlbumMediaLoader's projection; missing
     * columns are left at their defaults).
     */
    public static MaterialItem valueOf(Cursor cursor) {
        MaterialItem item = new MaterialItem(
                getLong(cursor, MediaStore.Files.FileColumns._ID),
                getString(cursor, MediaStore.MediaColumns.MIME_TYPE),
                getLong(cursor, MediaStore.MediaColumns.SIZE),
                getLong(cursor, "duration"));
        item.displayName = getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME);
        item.path = getString(cursor, MediaStore.MediaColumns.DATA);
        item.dateTaken = getLong(cursor, "datetaken");
        if (item.dateTaken == 0) {
            item.dateTaken = getLong(cursor, MediaStore.MediaColumns.DATE_ADDED) * 1000L;
        }
        item.width = (int) getLong(cursor, MediaStore.MediaColumns.WIDTH);
        item.height = (int) getLong(cursor, MediaStore.MediaColumns.HEIGHT);
        return item;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index) ? cursor.getLong(index) : 0L;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    public Uri getContentUri() {
        if (uri == null) {
            if (!TextUtils.isEmpty(path)) {
                uri = Uri.fromFile(new java.io.File(path));
            } else {
                uri = buildUri(id, mimeType);
            }
        }
        return uri;
    }

    public boolean isCapture() {
        return id == ITEM_ID_CAPTURE;
    }

    public boolean isImage() {
        return isImage(mimeType);
    }

    public boolean isGif() {
        return MimeType.GIF.toString().equals(mimeType);
    }

    public boolean isVideo() {
        return isVideo(mimeType);
    }

    private static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }

    private static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    @Override
    public MaterialItem clone() {
        try {
            return (MaterialItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Two items are the same media when id, type, file and clip range match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MaterialItem)) {
            return false;
        }
        MaterialItem other = (MaterialItem) obj;
        return id == other.id
                && TextUtils.equals(mimeType, other.mimeType)
                && TextUtils.equals(path, other.path)
                && startTime == other.startTime
                && endTime == other.endTime
                && duration == other.duration;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + Long.valueOf(id).hashCode();
        if (mimeType != null) {
            result = 31 * result + mimeType.hashCode();
        }
        if (path != null) {
            result = 31 * result + path.hashCode();
        }
        result = 31 * result + Long.valueOf(startTime).hashCode();
        result = 31 * result + Long.valueOf(endTime).hashCode();
        result = 31 * result + Long.valueOf(duration).hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeParcelable(uri, 0);
        dest.writeString(displayName);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeLong(dateTaken);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(degree);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    public static final Creator<MaterialItem> CREATOR = new Creator<MaterialItem>() {
        @Override
        public MaterialItem createFromParcel(Parcel source) {
            return new MaterialItem(source);
        }

        @Override
        public MaterialItem[] newArray(int size) {
            return new MaterialItem[size];
        }
    };

    @Override
    public String toString() {
        return "MaterialItem{id=" + id + ", mimeType=" + mimeType + ", path=" + path + ", duration=" + duration
                + ", startTime=" + startTime + ", endTime=" + endTime + "}";
    }
}
