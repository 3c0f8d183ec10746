package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A GridLayoutManager that survives the adapter changing under a layout pass: the
 * IndexOutOfBoundsException RecyclerView throws for an inconsistent adapter is logged under the
 * manager's name instead of crashing the page.
 */
public class FanxingGridLayoutManager extends GridLayoutManager {
    private String name = "FanxingGridLayoutManager";

    public FanxingGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FanxingGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public void setName(String name) {
        if (name != null) {
            this.name = name;
        }
    }

    /** Same as setName: the tag logged with a swallowed layout error. */
    public void setTag(String tag) {
        setName(tag);
    }

    public String getName() {
        return name;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w(name, "inconsistent adapter during layout", e);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w(name, "inconsistent adapter during scroll", e);
            return 0;
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
