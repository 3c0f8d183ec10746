package com.zaltatro.fanxing.modul.mainframe.tab;

/**
 * A main tab page that is told when it gains or loses the focus of the tab bar.
 */
public interface FocusableTab {
    void setFocused(boolean focused);
}
