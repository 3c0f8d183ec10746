package com.zaltatro.shortvideo.common.graphics;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.zaltatro.shortvideo.common.base.AppGlobal;

/**
 * Drawable tinting with a colour or a colour resource.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * A tinted copy of the drawable. {@code color} is a colour resource id when it names one of
     * the app's or the system's resources, else a colour value.
     */
    @SuppressWarnings("deprecation")
    public static Drawable tint(Drawable drawable, int color, PorterDuff.Mode mode) {
        if (drawable == null) {
            return null;
        }
        int value = color;
        int pkg = color >>> 24;
        Context context = AppGlobal.getApplication();
        if (context != null && (pkg == 0x7f || pkg == 0x01)) {
            try {
                value = context.getResources().getColor(color);
            } catch (Exception e) {
                value = color;
            }
        }
        Drawable copy = drawable.mutate();
        copy.setColorFilter(new PorterDuffColorFilter(value, mode == null ? PorterDuff.Mode.SRC_IN : mode));
        return copy;
    }
}
