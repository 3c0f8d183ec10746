/*
 * Horizontal layout manager whose smooth scrolls centre the target item and run at an adjustable
 * pace. Each smoothScrollToPosition call creates a SpeedSmoothScroller, which reads the outer
 * speed field for its time per pixel and takes its direction from the enclosing manager.
 */
package com.zaltatro.shortvideoapp.module.videoedit.layoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;

public class ScrollSpeedLinearLayoutManger extends HorizontalLayoutManager {

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context, 1, false);
    }

    public ScrollSpeedLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
            int position) {
        RecyclerView.SmoothScroller smoothScroller = new SpeedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * calculateSpeedPerPixel returns this as milliseconds per pixel, so larger values scroll
     * slower; at 0.8 a 500 px scroll takes about 400 ms. Later scrolls pick up a value set through
     * setScrollSpeed.
     */
    private float speed = 0.8f;

    public void setScrollSpeed(float speed) {
        this.speed = speed;
    }

    private class SpeedSmoothScroller extends LinearSmoothScroller {

        SpeedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
        }

        // 使目标 view 的中心对齐到容器中心
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                int snapPreference) {
            // Difference of the two centres: box 0..1000 (centre 500) and view 700..900 (centre
            // 800) give -300, which moves the view 300 px toward the start; the float result is
            // truncated to int and snapPreference is ignored.
            return (int) ((boxStart + (boxEnd - boxStart) / 2F) - (viewStart + (viewEnd
                    - viewStart) / 2F));
        }

        // speed 为 0 时使用默认速度
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return speed == 0f ? super.calculateSpeedPerPixel(displayMetrics) : speed;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }
    }
}
