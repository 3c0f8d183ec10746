package com.zaltatro.fanxing.common.widget;

import android.content.Context;

/**
 * A FanxingGridLayoutManager named after the class of its context, so that a swallowed layout
 * error tells which page it came from.
 */
public class NamedGridLayoutManager extends FanxingGridLayoutManager {

    public NamedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setName(nameOf(context));
    }

    public NamedGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        setName(nameOf(context));
    }

    private static String nameOf(Context context) {
        return context == null ? "NamedGridLayoutManager" : context.getClass().getSimpleName();
    }
}
