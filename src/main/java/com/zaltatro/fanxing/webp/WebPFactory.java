package com.zaltatro.fanxing.webp;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Encodes bitmaps as WebP.
 */
public final class WebPFactory {
    private WebPFactory() {
    }

    /** The bitmap as a WebP file's bytes at the given quality (0-100); null if it cannot be encoded. */
    @SuppressWarnings("deprecation")
    public static byte[] nativeEncodeBitmap(Bitmap bitmap, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.WEBP, Math.max(0, Math.min(100, quality)), out)) {
            return null;
        }
        return out.toByteArray();
    }
}
