/*
 * Grid layout manager whose smooth scrolls stop the target item offset pixels past the container's
 * start edge. Each smoothScrollToPosition call builds a fresh OffsetSmoothScroller, aims it at the
 * position and starts it. The inner scroller takes its direction from the enclosing manager and
 * its final distance from calculateDtToFit, which reads the outer offset field.
 */
package com.zaltatro.shortvideoapp.module.videoedit.layoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.fanxing.common.widget.BaseGridLayoutManager;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

public class OffsetLinearLayoutManger extends BaseGridLayoutManager {
    /**
     * Extra shift in pixels, computed once per instance from 73f through ScreenUtils.dp2px with
     * the application context.
     */
    int offset = ScreenUtils.dp2px(AppGlobal.getApplication(), 73f);

    /**
     * @param spanCount the span count
     */
    public OffsetLinearLayoutManger(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * @param spanCount   the span count
     * @param orientation the orientation
     * @param reverseLayout    whether reverse the layout
     */
    public OffsetLinearLayoutManger(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new OffsetSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


    private class OffsetSmoothScroller extends LinearSmoothScroller {

        OffsetSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // The direction toward the target is whatever the enclosing manager's
            // computeScrollVectorForPosition returns.
            return OffsetLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
        }

        // 滚动到起始位置并额外偏移 offset
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Ignores viewEnd, boxEnd and snapPreference; with boxStart 0, viewStart 500 and an
            // offset of 200 px the result is -300, so the item's start settles 200 px inside the
            // start edge.
            return (boxStart - viewStart) + offset;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }


    }
}
