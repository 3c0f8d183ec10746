package com.zaltatro.fanxing.modul.listplaygif;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the animated covers of the items a list shows: while playing, each time the list comes to
 * rest it asks for the visible items, plays them and stops the ones that left the screen; while
 * the list is dragged or flung, everything stops.
 */
abstract class AbsGifListPlayer {
    private static final long START_DELAY = 300L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GifItem> playingItems = new ArrayList<GifItem>();
    private RecyclerView recyclerView;
    private boolean playing;

    private final Runnable playVisible = new Runnable() {
        @Override
        public void run() {
            playVisibleItems();
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if (!playing) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                handler.removeCallbacks(playVisible);
                handler.postDelayed(playVisible, START_DELAY);
            } else {
                handler.removeCallbacks(playVisible);
                stopItems(playingItems);
                playingItems.clear();
            }
        }
    };

    /** The items the list shows now; null when there are none. */
    protected abstract List<? extends GifItem> visibleItems();

    protected void attachList(RecyclerView view) {
        if (recyclerView == view) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = view;
        if (view != null) {
            view.addOnScrollListener(scrollListener);
        }
    }

    /** Starts playing: at once, or after a short delay that lets a fresh list lay out. */
    protected void startPlaying(boolean immediately) {
        playing = true;
        handler.removeCallbacks(playVisible);
        if (immediately) {
            playVisibleItems();
        } else {
            handler.postDelayed(playVisible, START_DELAY);
        }
    }

    protected void stopPlaying() {
        playing = false;
        handler.removeCallbacks(playVisible);
        stopItems(playingItems);
        playingItems.clear();
    }

    /** Stops what plays and plays the visible items again (after the list's data changed). */
    protected void replay() {
        boolean wasPlaying = playing;
        stopPlaying();
        if (wasPlaying) {
            startPlaying(false);
        }
    }

    private void playVisibleItems() {
        if (!playing) {
            return;
        }
        List<? extends GifItem> visible = visibleItems();
        List<GifItem> next = new ArrayList<GifItem>();
        if (visible != null) {
            next.addAll(visible);
        }
        for (GifItem old : playingItems) {
            if (!containsPlayer(next, old)) {
                old.stop();
            }
        }
        for (GifItem item : next) {
            item.play();
        }
        playingItems.clear();
        playingItems.addAll(next);
    }

    private static boolean containsPlayer(List<GifItem> items, GifItem item) {
        for (GifItem other : items) {
            if (other.samePlayer(item)) {
                return true;
            }
        }
        return false;
    }

    private static void stopItems(List<GifItem> items) {
        for (GifItem item : items) {
            item.stop();
        }
    }
}
