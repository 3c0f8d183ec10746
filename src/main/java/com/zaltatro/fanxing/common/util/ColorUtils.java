package com.zaltatro.fanxing.common.util;

/**
 * Colour helpers for the effect engine.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** Red, green and blue of a colour resource, each from 0 to 1. */
    public static float[] getRgb(int colorResId) {
        return ColorResolver.toRgb(colorResId);
    }
}
