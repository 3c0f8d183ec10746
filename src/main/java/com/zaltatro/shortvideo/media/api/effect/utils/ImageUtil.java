package com.zaltatro.shortvideo.media.api.effect.utils;

import android.media.ExifInterface;
import android.text.TextUtils;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.IOException;

/**
 * Picture helpers of the effect engine.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * Clockwise rotation (0, 90, 180, 270) that the picture's EXIF orientation asks for; 0 when
     * it has none or can't be read.
     */
    public static int getExifOrientation(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            SVLog.e(TAG, "getExifOrientation " + path + ": " + e.getMessage());
            return 0;
        }
    }
}
