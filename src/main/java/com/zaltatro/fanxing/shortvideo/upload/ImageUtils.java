/*
 * Bitmap helpers for the upload flow: grabbing frames from a video file, scaling or cropping them,
 * combining two bitmaps, and shrinking JPEG output toward a byte limit. makeCover ties these
 * together: it takes a frame through VideoSnapshot, falls back to getVideoFrame when that yields
 * nothing, then passes the bitmap to compressToJpeg and writes the bytes to the target path. Frame
 * grabs through VideoSnapshot write a timestamp-named temporary JPEG under ServiceConfig.webpsDir
 * and delete it afterwards.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Encodes at quality 100 first. While the output is at least threadHold bytes and quality is
     * still 50 or more, it decodes the last JPEG, re-encodes it at quality and multiplies quality
     * by the starting quality over 100. With quality 90 the passes run at 90, 81, 72, 64, 57 and
     * 51, then 45 ends the loop, so the result can still exceed threadHold. A starting quality
     * under 50 yields only the quality-100 encoding. The input bitmap is recycled before
     * returning, so callers must not draw it afterwards.
     */
    public static ByteArrayOutputStream compressToJpeg(Bitmap bitmap, int threadHold, int quality) {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        Bitmap current = bitmap;
        float minusAmountRatio = quality * 1.0f / 100;

        Logger.log("ImageUtils", "bitmap target size -->" + threadHold + ". decode quality-->" + quality);

        synchronized (getLock()) {
            current.compress(Bitmap.CompressFormat.JPEG, 100, byteBuffer);
            // Re-encode with falling quality until the data is small enough
            while (byteBuffer.size() >= threadHold && quality >= 50) {
                Logger.log("ImageUtils", "compress: quality=" + quality);
                Logger.log("ImageUtils", "bitmap's size is too large[" + byteBuffer.size() + "], compression is necessary.");
                // Each pass decodes the previous JPEG rather than the input bitmap, so losses add
                // up from pass to pass.
                current = decodeBitmap(byteBuffer.toByteArray());
                byteBuffer.reset();
                current.compress(Bitmap.CompressFormat.JPEG, quality, byteBuffer);
                quality = (int)(quality * minusAmountRatio);
            }
            Logger.log("ImageUtils", "compressed bitmap size is " + byteBuffer.size());
        }
        bitmap.recycle();
        return byteBuffer;
    }

    public static Bitmap decodeBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Static monitor shared by every call to compressToJpeg, so only one compression runs at a
     * time across threads.
     */
    private static final Object lock = new Object();

    private static Object getLock() {
        return lock;
    }

    /**
     * Scales both axes by newWidth over the current width to keep the aspect ratio. For example,
     * 1080x1920 with newWidth 540 gives factor 0.5 and a 540x960 result.
     */
    public static Bitmap scaleToWidth(Bitmap bm, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = scaleWidth;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }
    
    /**
     * Same as scaleToWidth, but the single factor is newHeight over the current height.
     */
    public static Bitmap scaleToHeight(Bitmap bm, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleHeight = ((float)newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleHeight, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }
    
    /**
     * Has VideoSnapshot write the frame at pos into a timestamp-named JPEG under webpsDir, keeps
     * the returned bitmap and deletes the file. The path is built by plain concatenation, so
     * webpsDir must end with a separator. pos is narrowed to int.
     */
    public static Bitmap captureFrame(String videoFile, long pos){
        String mWebpsDir = ServiceConfig.webpsDir;
        final File folder = new File(mWebpsDir);
        if (!folder.exists())
            folder.mkdirs();
        String outputFile = mWebpsDir + System.currentTimeMillis() + ".jpeg";
        final VideoSnapshot video = new VideoSnapshot(videoFile, outputFile, (int)pos);
        video.setOutputPath(outputFile);
    
        Bitmap bitmap = video.setMediaTime((int)pos);
        FileUtils2.deleteFile(outputFile);
        return bitmap;
    }


    /**
     * Reads the frame near frameTime milliseconds; the value is multiplied by 1000 because the
     * retriever takes microseconds. It returns null when the source cannot be opened or no frame
     * is found, since the retriever's runtime exceptions are swallowed. kind 1 caps the longer
     * side at 512 px, kind 3 scales and center-crops to 140x140 and recycles the full frame, and
     * any other kind returns the frame unscaled.
     */
    public static Bitmap getVideoFrame(String uri, int kind, long frameTime) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri);
            bitmap = retriever.getFrameAtTime(frameTime * 1000);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        } finally {
            // release runs even after a failed setDataSource, and its own exceptions are ignored
            // so they cannot replace the result.
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }

        if (bitmap == null) {
            return null;
        }

        if (kind == 1) {// scale down so the longer side is at most 512 px
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math.max(width, height);
            float[] mScaleRate = new float[1];
            if (max > 512) {
                // For a 1920x1080 frame the factor is 512/1920, about 0.267, giving 512x288.
                // Frames already within 512 px are kept as they are.
                mScaleRate[0] = 512 / (float) max;
                width = Math.round(width * mScaleRate[0]);
                height = Math.round(height * mScaleRate[0]);
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        } else if (kind == 3) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 140, 140,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
    
    /**
     * Same as getVideoFrame, except that kind 3 crops to mw by mh instead of 140x140.
     */
    public static Bitmap getVideoThumbnail(String uri, int kind, int mw, int mh, long frameTime) throws IOException {
        
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri);
            bitmap = retriever.getFrameAtTime(frameTime * 1000);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }

        if (bitmap == null)
            return null;

        if (kind == 1) {// scale down so the longer side is at most 512 px
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math.max(width, height);
            float[] mScaleRate = new float[1];
            if (max > 512) {
                mScaleRate[0] = 512 / (float) max;
                width = Math.round(width * mScaleRate[0]);
                height = Math.round(height * mScaleRate[0]);
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        } else if (kind == 3) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, mw, mh,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
    
    /**
     * Returns true only when a bitmap was obtained and the target file exists afterwards; any
     * exception yields false. The frame is compressed toward 150 KiB starting at quality 90, and
     * the temporary snapshot file is deleted in every case.
     */
    public static boolean makeCover(String videoPath, String targetCoverPath, long startTime) {
        if (Logger.enabled)
            Logger.debug("makeCover...");

        File f = new File(ServiceConfig.webpsDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        String outputFile = ServiceConfig.webpsDir + System.currentTimeMillis() + ".jpeg";
        VideoSnapshot video = new VideoSnapshot(videoPath, outputFile, 0);
        FileOutputStream fos = null;
        ByteArrayOutputStream bos = null;
        boolean success = false;
        try {
            Bitmap bitmap = video.setMediaTime((int) startTime);
            // The fallback uses kind 0, so the frame is not scaled, and startTime is read here as
            // milliseconds.
            if (bitmap == null)
                bitmap = getVideoFrame(videoPath, 0, startTime);
            if (bitmap != null) {
                fos = new FileOutputStream(targetCoverPath);
                int QUALITY = 90;
                // compressToJpeg recycles bitmap, so after this line it is only logged and
                // null-checked, never drawn.
                bos = compressToJpeg(bitmap, 150 * 1024, QUALITY);
                bos.writeTo(fos);
                bos.flush();
            }
            if (Logger.enabled)
                Logger.info("makeCover complete bitmap = " + bitmap);
            if (bitmap == null || !FileIoUtils.isFileExists(targetCoverPath)) {
                success = false;
            } else {
                success = true;
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            FileUtils2.deleteFile(outputFile);
            try {
                if (fos != null)
                    fos.close();
                if (bos != null)
                    bos.close();
            } catch (Exception e) {
            }
        }
        return success;
    }
    
    /**
     * Draws foreground over background from the top-left on a canvas the size of background, so
     * any part of foreground beyond it is clipped. Returns null if either input is null.
     */
    public static Bitmap overlay(Bitmap background, Bitmap foreground) {
        Bitmap bitmap = null;
        if(background == null || foreground == null){
            return null;
        }
        int w = background.getWidth();
        int h = background.getHeight();
        // The result is ARGB_8888 whatever the configs of the two inputs.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    } 
    
    /**
     * Places right directly after left on one row. Width is the sum of the two and height the
     * taller of them, so 100x50 and 200x80 give 300x80, with right drawn from x 100. The area
     * under the shorter image stays transparent, and null inputs throw.
     */
    public static Bitmap appendSideBySide(Bitmap left, Bitmap right) {
        int width = left.getWidth() + right.getWidth();
         int height = Math.max(left.getHeight(), right.getHeight());
         Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(result);
         canvas.drawBitmap(left, 0f, 0f, null);
         canvas.drawBitmap(right, left.getWidth(), 0f, null);
         return result;
    }
}
