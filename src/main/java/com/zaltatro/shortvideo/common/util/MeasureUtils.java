package com.zaltatro.shortvideo.common.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Measure specs from layout sizes: a fixed size is exact, WRAP_CONTENT and MATCH_PARENT are
 * measured unbounded.
 */
public class MeasureUtils {

    public static int toMeasureSpec(int size) {
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT || size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
}
