package com.zaltatro.fanxing.core.widget.crop;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/** One picture (by content or file Uri): its file path and its pixels. */
public class ImageItem {

    /** Longest side of a bitmap read with limited size. */
    public static final int MAX_SIDE = 1280;

    private final ContentResolver resolver;
    private final Uri uri;

    public ImageItem(ContentResolver resolver, Uri uri) {
        this.resolver = resolver;
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** The file path of the picture; the Uri's path when the media store has none. */
    public String getDataPath() {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null) {
                    return path;
                }
            }
        } catch (RuntimeException ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    /** The picture; with limitSize its longer side is sampled down to about MAX_SIDE. */
    public Bitmap getBitmap(boolean limitSize) {
        try {
            int sample = 1;
            if (limitSize) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                decode(bounds);
                int longer = Math.max(bounds.outWidth, bounds.outHeight);
                while (longer / (sample * 2) >= MAX_SIDE) {
                    sample *= 2;
                }
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            return decode(opts);
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options opts) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }
}
