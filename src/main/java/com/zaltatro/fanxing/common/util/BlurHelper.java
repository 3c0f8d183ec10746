package com.zaltatro.fanxing.common.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap for a background (the canvas "gauss" background of the video editor).
 */
public final class BlurHelper {
    private BlurHelper() {
    }

    /**
     * A blurred copy of the bitmap with the given radius; with recycleSource the source bitmap is
     * recycled afterwards.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius, boolean recycleSource) {
        Bitmap result = BlurUtils.blur(context, source, radius);
        if (recycleSource && source != null && result != source && !source.isRecycled()) {
            source.recycle();
        }
        return result;
    }
}
