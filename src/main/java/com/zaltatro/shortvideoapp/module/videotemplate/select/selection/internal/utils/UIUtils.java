package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.utils;

import android.content.Context;

/**
 * Layout helpers of the picker grid.
 */
public final class UIUtils {

    private UIUtils() {
    }

    /**
     * How many columns of about expectedSize px fit the screen width; at least one.
     */
    public static int calculateSpanCount(Context context, int expectedSize) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (expectedSize <= 0) {
            return 1;
        }
        float expected = (float) screenWidth / (float) expectedSize;
        int spanCount = Math.round(expected);
        return spanCount == 0 ? 1 : spanCount;
    }
}
