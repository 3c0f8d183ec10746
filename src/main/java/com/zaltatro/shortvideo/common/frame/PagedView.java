/*
 * Contract for a view that shows paged items of type K and is driven by a presenter of type P. It
 * takes load results and pages, shows or hides loading and refreshing state, and reports whether
 * more pages remain; by default it counts as destroyed whenever isReleased() is true.
 */
package com.zaltatro.shortvideo.common.frame;

import java.util.List;

/**
 * 分页加载的view定义
 */
public interface PagedView<K, P extends PresenterHost> extends BaseView<P> {
    void onResult(boolean succ, int requestCode, String msg);

    void onDataLoaded(boolean need, List<K> list);

    void setLoading(boolean needLoading);

    void setRefreshing(boolean needRefreshing);

    boolean hasMore();

    /**
     * True once the view's page is destroyed.
     */
    default boolean isDestroyed() {
        return isReleased();
    }
}
