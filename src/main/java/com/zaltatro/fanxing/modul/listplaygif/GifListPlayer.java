package com.zaltatro.fanxing.modul.listplaygif;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Plays the animated covers of a list's visible items, which its item provider names.
 */
public class GifListPlayer extends AbsGifListPlayer {

    public interface VisibleItemProvider {
        List<? extends GifItem> getVisibleGifItems();
    }

    private VisibleItemProvider itemProvider;

    public void setItemProvider(VisibleItemProvider itemProvider) {
        this.itemProvider = itemProvider;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        attachList(recyclerView);
    }

    public void startPlay(boolean immediately) {
        startPlaying(immediately);
    }

    public void stopPlay() {
        stopPlaying();
    }

    public void restartPlay() {
        replay();
    }

    @Override
    protected List<? extends GifItem> visibleItems() {
        return itemProvider == null ? null : itemProvider.getVisibleGifItems();
    }
}
