package com.zaltatro.shortvideo.common.util;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Drawable tinting.
 */
public class DrawableUtils {

    /**
     * A tinted copy of the drawable (the original's shared state is left alone).
     */
    public static Drawable tintDrawable(Drawable drawable, int color, PorterDuff.Mode mode) {
        if (drawable == null) {
            return null;
        }
        Drawable copy = drawable.mutate();
        copy.setColorFilter(new PorterDuffColorFilter(color, mode == null ? PorterDuff.Mode.SRC_IN : mode));
        return copy;
    }
}
