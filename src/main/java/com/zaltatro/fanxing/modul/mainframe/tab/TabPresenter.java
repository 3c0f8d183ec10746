package com.zaltatro.fanxing.modul.mainframe.tab;

/**
 * The presenter a main tab page may hold; it is told when the page's focus changes.
 */
public interface TabPresenter {
    void onTabFocusChanged(FocusableTab tab, boolean focused);
}
