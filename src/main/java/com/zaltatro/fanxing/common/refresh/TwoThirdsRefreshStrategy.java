/*
 * Reports that the next page may load once the last item position reaches five below the total
 * count, e.g. position 25 of 30, if a next page exists.
 */
package com.zaltatro.fanxing.common.refresh;

public enum TwoThirdsRefreshStrategy implements RefreshStrategy
{
    INSTANCE;

    public static final int MAX_REFRESH_TRIGGER_SIZE = 20;

    public boolean canRefreshToNextPage(int lastItemPosition, int totalCount, boolean hasNextPage)
    {
        int TRIGGER_OFFSET = 5;
            if (totalCount >= 1 && hasNextPage) {
                return lastItemPosition >= (totalCount - TRIGGER_OFFSET);
            }
        return false;
    }
}
