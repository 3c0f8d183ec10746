package com.zaltatro.svmontage.module.player.ui;

import android.view.View;

/**
 * The vertical pager of bunch videos: one BunchVideoPlayerFragment page per video of the
 * BunchVideoStore. Paging callbacks go back to the presenter that built it.
 */
public interface BunchPagerView {

    /** The fragment view was created: find the pager and attach the pages. */
    void initView(View root);

    /** Jumps to the page at index without animation. */
    void showItem(int index);

    /** The list was replaced: every page is rebuilt and the pager goes to index. */
    void reloadList(int index);

    /** Shows the current page again (its video becomes visible to the user). */
    void refreshCurrent();

    /** Goes on to the next page; at the end of the list, back to the first in loop mode. */
    void skipToNext(boolean isUserCall);

    void setLoopMode(boolean isLoopMode);

    /** Scrolls to the page at index with animation. */
    void seekTo(int index);

    View getPagerView();

    /** Shows (or hides) the text that stands in for an empty list. */
    void showEmptyView(boolean show);

    /** More videos were appended: the pager takes the new count. */
    void refreshData();

    /** Shows the hint that the pages can be swiped. */
    void showSwipeGuide();
}
