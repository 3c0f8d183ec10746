package com.zaltatro.shortvideo.common.keyboard;

/**
 * Changes of the soft keyboard and the navigation bar seen by SoftKeyboardMonitor.
 */
public interface SystemViewStateListener {

    /**
     * The first layout was measured.
     */
    void onInitialized();

    /**
     * type 0: keyboard shown with its height; 1: hidden.
     */
    void onKeyboardStateChanged(int type, int height);

    /**
     * type 2: navigation bar shown with its height; 3: hidden (height 0).
     */
    void onNavigationBarStateChanged(int type, int height);
}
