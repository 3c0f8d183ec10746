package com.zaltatro.fanxing.modul.mainframe.event;

/**
 * Posted when a main tab is selected. The id of the selected tab is what pages read as their guide
 * state: the category page shows its new-user guide only when it is its own tab.
 */
public class MainTabSelectEvent {
    public final int guideViewState;

    public MainTabSelectEvent(int tabId) {
        this.guideViewState = tabId;
    }

    public int getTabId() {
        return guideViewState;
    }
}
