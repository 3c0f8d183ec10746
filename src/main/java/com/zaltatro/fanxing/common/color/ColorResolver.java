package com.zaltatro.fanxing.common.color;

/**
 * Colours for the effect engine: a colour resource as red, green and blue from 0 to 1.
 */
public final class ColorResolver {
    private ColorResolver() {
    }

    public static float[] getColor(int colorResId) {
        return com.zaltatro.fanxing.common.util.ColorResolver.toRgb(colorResId);
    }
}
