package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Bitmap decoding, scaling, rotation, rounding and saving. */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** {width, height} of an image file without decoding it; {0, 0} when unreadable. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, opts);
        }
        return new int[]{Math.max(0, opts.outWidth), Math.max(0, opts.outHeight)};
    }

    /** Rotation in degrees (0, 90, 180, 270) that the image's EXIF orientation asks for. */
    public static int getRotateDegree(String path) {
        if (path == null || !new File(path).exists()) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public static int getRotation(String path) {
        return getRotateDegree(path);
    }

    public static int getImageRotation(String path) {
        return getRotateDegree(path);
    }

    private static int sampleSize(int w, int h, int reqW, int reqH) {
        int sample = 1;
        if (reqW <= 0 || reqH <= 0) {
            return 1;
        }
        while (w / (sample * 2) >= reqW && h / (sample * 2) >= reqH) {
            sample *= 2;
        }
        return sample;
    }

    /** Decodes an image at about reqW x reqH (power-of-two sampling, never below the request). */
    public static Bitmap decodeSampled(String path, int reqW, int reqH) {
        if (path == null) {
            return null;
        }
        int[] size = getImageSize(path);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize(size[0], size[1], reqW, reqH);
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeFile(File file, int reqW, int reqH) {
        return file == null ? null : decodeSampled(file.getAbsolutePath(), reqW, reqH);
    }

    public static Bitmap decodeBitmap(String path, int reqW, int reqH) {
        return decodeSampled(path, reqW, reqH);
    }

    /** Scales so that the longer side is maxSide (kept as is when already smaller). */
    public static Bitmap resize(Bitmap src, int maxSide) {
        if (src == null || maxSide <= 0) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int longer = Math.max(w, h);
        if (longer <= maxSide) {
            return src;
        }
        float scale = maxSide / (float) longer;
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    public static Bitmap rotate(Bitmap src, int degrees) {
        if (src == null || degrees % 360 == 0) {
            return src;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    /** Writes the bitmap (parent folders created). True when written. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            return bitmap.compress(format, quality, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Re-encodes an image as JPEG at the quality given, upright. */
    public static boolean compressImage(String inputPath, String outputPath, int quality) {
        Bitmap bitmap = decodeSampled(inputPath, 1920, 1920);
        if (bitmap == null) {
            return false;
        }
        bitmap = rotate(bitmap, getRotateDegree(inputPath));
        return saveBitmap(bitmap, outputPath, Bitmap.CompressFormat.JPEG, quality);
    }

    /**
     * Writes the image with its longer side at most maxSide as JPEG; with upright true the EXIF
     * rotation is applied.
     */
    public static boolean resizeImage(String inputPath, String outputPath, int maxSide, boolean upright) {
        Bitmap bitmap = decodeSampled(inputPath, maxSide, maxSide);
        if (bitmap == null) {
            return false;
        }
        bitmap = resize(bitmap, maxSide);
        if (upright) {
            bitmap = rotate(bitmap, getRotateDegree(inputPath));
        }
        return saveBitmap(bitmap, outputPath, Bitmap.CompressFormat.JPEG, 90);
    }

    public static Bitmap toRoundCorner(Bitmap src, float radius) {
        return toRoundBitmap(src, radius, 0, 0, 0);
    }

    public static Bitmap toRoundCorner(Bitmap src, int radius) {
        return toRoundCorner(src, (float) radius);
    }

    /**
     * The bitmap with rounded corners, inset by margin, with a border of borderWidth in
     * borderColor (none when 0).
     */
    public static Bitmap toRoundBitmap(Bitmap src, float radius, float margin, float borderWidth, int borderColor) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(margin, margin, w - margin, h - margin);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, new Rect(0, 0, w, h), new Rect(0, 0, w, h), paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            RectF b = new RectF(rect.left + borderWidth / 2, rect.top + borderWidth / 2,
                    rect.right - borderWidth / 2, rect.bottom - borderWidth / 2);
            canvas.drawRoundRect(b, radius, radius, border);
        }
        return out;
    }

    /** Tells the media scanner about a saved file so it shows in the gallery. */
    public static void notifyGallery(Context context, String path) {
        if (context == null || path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }
}
