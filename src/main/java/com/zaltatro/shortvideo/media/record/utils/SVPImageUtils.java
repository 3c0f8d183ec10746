/*
 * Writes debug dumps of images to external storage. saveBitmap compresses a Bitmap to a JPEG in a
 * "test" folder and then recycles it, and saveYuv passes raw bytes to writeFile under a "yuv"
 * folder. Each method names its files from its own static counter, so names start again at 0
 * whenever the class is loaded. writeFile never overwrites, so it reports failure for a path that
 * already exists.
 */
package com.zaltatro.shortvideo.media.record.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.util.Calendar;

public class SVPImageUtils {
    private static String TAG = SVPImageUtils.class.getSimpleName();
    static int bitmapFileIndex = 0;
    static int yuvFileIndex = 0;

    public static void saveBitmap(Bitmap bitmap) {
        try {
            Calendar.getInstance();
            // Post-increment uses the current value first: the first call writes "0.jpg", the next
            // "1.jpg".
            String date = String.valueOf(bitmapFileIndex++);
            File myCaptureFile = new File(Environment.getExternalStorageDirectory() + "/test", date + ".jpg");
            File file = new File(Environment.getExternalStorageDirectory() + "/test");
            if (!file.exists()) {
                // mkdir creates only the "test" folder itself, not any missing parent directories.
                file.mkdir();
            }

            FileOutputStream fos = new FileOutputStream(myCaptureFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                // Quality 100 is the highest JPEG setting, giving the largest files.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                // Closing the buffered stream also closes the underlying FileOutputStream.
                bos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bitmap is recycled even when writing failed, so callers must not use it after this
        // call.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void saveYuv(byte[] data) {
        // The counter is read before it is incremented, so the first dump goes to "yuv/0.yuv".
        String strpath = Environment.getExternalStorageDirectory() + "/yuv/" + yuvFileIndex + ".yuv";
        yuvFileIndex++;
        boolean written = writeFile(strpath, data);
        if(written == false){
            SVLog.e(TAG, "saveYuv error:" + strpath);
        }
    }

    /**
     * Returns true only after a new file is created, fully written and synced. It returns false if
     * the file already exists or if any step throws.
     */
    public static boolean writeFile(String filePath, byte[] data) {
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            File dir = file.getParentFile();
            if (null != dir && !dir.exists()) {
                dir.mkdirs();
            }
            if (file.exists()) {
                // After the counter starts again, an earlier dump with the same number makes this
                // return false instead of replacing the file.
                return false;
            }
            file.createNewFile();
            fos = new FileOutputStream(filePath);
            fos.write(data);
            FileDescriptor fd = fos.getFD();
            // sync forces the written bytes to the storage device before success is reported.
            fd.sync();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != fos) {
                try {
                    // By this point the return value is already decided, so an error while closing
                    // is ignored.
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
