package com.zaltatro.shortvideoapp.module.player.display;

import android.view.View;

/**
 * The root view of one video feed, as the OpusDisplayManager tracks it.
 */
public class OpusDisplayView {

    private final View rootView;

    public OpusDisplayView(View rootView) {
        this.rootView = rootView;
    }

    public View getRootView() {
        return rootView;
    }

    /** True while the feed is attached and shown. */
    public boolean isDisplaying() {
        return rootView != null && rootView.isShown();
    }
}
