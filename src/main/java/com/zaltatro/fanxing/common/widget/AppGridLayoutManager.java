package com.zaltatro.fanxing.common.widget;

import android.content.Context;

/**
 * The grid layout manager of the app's older pages; it is FanxingGridLayoutManager.
 */
public class AppGridLayoutManager extends FanxingGridLayoutManager {

    public AppGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public AppGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
