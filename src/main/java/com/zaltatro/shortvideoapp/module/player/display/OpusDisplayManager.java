package com.zaltatro.shortvideoapp.module.player.display;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the video feeds that exist (home feed, single players), newest last, so one can ask which
 * one is on screen.
 */
public class OpusDisplayManager {

    private static final OpusDisplayManager INSTANCE = new OpusDisplayManager();

    private final List<OpusDisplayView> views = new ArrayList<OpusDisplayView>();

    public static OpusDisplayManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(OpusDisplayView view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    public synchronized void unregister(OpusDisplayView view) {
        if (view != null) {
            views.remove(view);
        }
    }

    /** The newest feed that is on screen, or null. */
    public synchronized OpusDisplayView getDisplayingView() {
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).isDisplaying()) {
                return views.get(i);
            }
        }
        return null;
    }
}
