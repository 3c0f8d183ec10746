package com.zaltatro.framework.lyric2.render.util;

import android.graphics.Paint;

/**
 * Font metrics and array trimming for the lyric renderers.
 */
public class FontUtil {

    /** Height of a text line: descent minus ascent. */
    public static float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** Distance from the baseline up to the top of the glyphs (positive). */
    public static float getAscent(Paint paint) {
        return -paint.getFontMetrics().ascent;
    }

    public static float getDescent(Paint paint) {
        return paint.getFontMetrics().descent;
    }

    /** Baseline position from the top of a text line. */
    public static float getBaseline(Paint paint) {
        return -paint.getFontMetrics().ascent;
    }

    public static float getBottom(Paint paint) {
        return paint.getFontMetrics().bottom;
    }

    /** How far the baseline is above the bottom of a text line. */
    public static float getTextOffset(Paint paint) {
        return paint.getFontMetrics().descent;
    }

    /** The array without its last removeSize entries. */
    public static String[][] trimStringRows(String[][] rows, int removeSize) {
        int size = Math.max(0, rows.length - Math.max(0, removeSize));
        String[][] result = new String[size][];
        System.arraycopy(rows, 0, result, 0, size);
        return result;
    }

    public static long[] trimLongs(long[] values, int removeSize) {
        int size = Math.max(0, values.length - Math.max(0, removeSize));
        long[] result = new long[size];
        System.arraycopy(values, 0, result, 0, size);
        return result;
    }

    public static long[][] trimLongRows(long[][] rows, int removeSize) {
        int size = Math.max(0, rows.length - Math.max(0, removeSize));
        long[][] result = new long[size][];
        System.arraycopy(rows, 0, result, 0, size);
        return result;
    }
}
