package com.zaltatro.shortvideo.common.base;

/**
 * A page of a tab container.
 */
public interface TabPage {

    /**
     * False while the page may not be shown (the tab is disabled).
     */
    boolean isPageEnabled();

    /**
     * The page's tab was selected.
     */
    void onPageSelected();

    /**
     * True when the page handled the back key.
     */
    boolean onBackPressed();
}
