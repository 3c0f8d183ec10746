package com.zaltatro.guide.listener;

import android.view.View;

import com.zaltatro.guide.core.GuideController;

/**
 * Told when a guide page's overlay view has been built and added, to bind extra views to it.
 */
public interface GuideOverlay {
    void onLayoutInflated(View overlayView, GuideController controller);
}
