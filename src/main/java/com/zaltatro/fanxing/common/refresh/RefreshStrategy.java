package com.zaltatro.fanxing.common.refresh;

/**
 * Decides when a paged list should load its next page.
 */
public interface RefreshStrategy {
    boolean canRefreshToNextPage(int lastItemPosition, int totalCount, boolean hasNextPage);
}
