package com.zaltatro.fanxing.modul.listplaygif;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Plays the animated covers of a list's visible items, which its callback names.
 */
public class PlayGifHelper extends AbsGifListPlayer {

    public interface Callback {
        /** The items the list shows now. */
        List<? extends GifItem> getVisibleGifItems();
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void attach(RecyclerView recyclerView) {
        attachList(recyclerView);
    }

    public void play(boolean immediately) {
        startPlaying(immediately);
    }

    public void stop() {
        stopPlaying();
    }

    public void refresh() {
        replay();
    }

    @Override
    protected List<? extends GifItem> visibleItems() {
        return callback == null ? null : callback.getVisibleGifItems();
    }
}
