package com.zaltatro.fanxing.common.widget;

import android.content.Context;

/**
 * Base for the app's own grid layout managers; it keeps FanxingGridLayoutManager's guard against
 * an adapter changing during layout.
 */
public class BaseGridLayoutManager extends FanxingGridLayoutManager {

    public BaseGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public BaseGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
