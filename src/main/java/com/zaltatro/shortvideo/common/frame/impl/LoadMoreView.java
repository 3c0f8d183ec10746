/*
 * Contract for a releasable host that follows list scroll changes and sets and reports a
 * load-more-in-progress flag.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import android.support.v7.widget.RecyclerView;

import com.zaltatro.shortvideo.common.frame.PresenterHost;

/**
 * 列表的加载更多定义
 */
public interface LoadMoreView extends PresenterHost {
    void onScrollStateChanged(RecyclerView rv, int newState);

    void setLoadingMore(boolean isLoadingMore);

    boolean isLoadingMore();
}
