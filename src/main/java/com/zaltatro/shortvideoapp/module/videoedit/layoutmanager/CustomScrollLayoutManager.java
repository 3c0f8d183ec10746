/*
 * Horizontal scroll requests are multiplied by scrollFactor before LinearLayoutManager moves the
 * children.
 */
package com.zaltatro.shortvideoapp.module.videoedit.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class CustomScrollLayoutManager extends LinearLayoutManager {
    public CustomScrollLayoutManager(Context context) {
        super(context);
    }

    private double scrollFactor = 1.0;

    // 按比例缩放滚动距离,实际滚动量与缩放后的一致时返回原始距离
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy((int) (scrollFactor * dx), recycler, state);
        // With factor 1.0 and dx 30, 30 is requested; consuming all 30 returns 30, while stopping
        // at the list end after 12 returns 12.
        return scrolled == (int) (scrollFactor * dx) ? dx : scrolled;
    }
}
