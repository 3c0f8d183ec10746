package com.zaltatro.fanxing.core.widget.crop;

import android.graphics.Bitmap;

/** Cuts a rectangle out of a bitmap (clamped to the bitmap). */
public final class BitmapCropper {

    private BitmapCropper() {
    }

    public static Bitmap crop(Bitmap src, int x, int y, int width, int height) {
        if (src == null) {
            return null;
        }
        int left = Math.max(0, Math.min(x, src.getWidth() - 1));
        int top = Math.max(0, Math.min(y, src.getHeight() - 1));
        int w = Math.max(1, Math.min(width, src.getWidth() - left));
        int h = Math.max(1, Math.min(height, src.getHeight() - top));
        return Bitmap.createBitmap(src, left, top, w, h);
    }
}
