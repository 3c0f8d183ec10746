package com.zaltatro.fanxing.modul.capture;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves screenshots for sharing as JPEG files in the app's capture folder.
 */
public final class CaptureUtils {
    private CaptureUtils() {
    }

    /** The saved file's path, or null when the bitmap is missing or cannot be written. */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Context context = AppGlobal.getApplication();
        File base = null;
        try {
            base = context.getExternalCacheDir();
        } catch (Exception ignored) {
            // No external storage.
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "capture");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
