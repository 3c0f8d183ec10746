package com.zaltatro.fanxing.common.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.zaltatro.shortvideo.common.base.AppGlobal;

/**
 * Resolves colour resources of the application and splits or joins colour channels.
 */
public final class ColorResolver {
    private ColorResolver() {
    }

    /** The ARGB colour of a colour resource. */
    @SuppressWarnings("deprecation")
    public static int getColor(int colorResId) {
        Context context = AppGlobal.getApplication();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorResId);
        }
        return context.getResources().getColor(colorResId);
    }

    /** The colour without its alpha channel. */
    public static int rgbOf(int color) {
        return color & 0x00FFFFFF;
    }

    /** The RGB of a colour with the given alpha (0-255). */
    public static int withAlpha(int alpha, int rgb) {
        return ((alpha & 0xFF) << 24) | (rgb & 0x00FFFFFF);
    }

    /** Red, green and blue of a colour resource, each from 0 to 1. */
    public static float[] toRgb(int colorResId) {
        int color = getColor(colorResId);
        return new float[]{Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f};
    }
}
