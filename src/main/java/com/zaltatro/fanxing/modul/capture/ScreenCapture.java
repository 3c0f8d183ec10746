package com.zaltatro.fanxing.modul.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Takes a picture of what a view shows and saves it for sharing.
 */
public final class ScreenCapture {
    private ScreenCapture() {
    }

    /** The view drawn into a new bitmap of its size, or null if it has no size yet. */
    public static Bitmap capture(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-view.getScrollX(), -view.getScrollY());
            view.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static String saveBitmap(Bitmap bitmap) {
        return CaptureUtils.saveBitmap(bitmap);
    }
}
