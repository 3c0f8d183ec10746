package com.zaltatro.fanxing.modul.listplaygif;

import android.view.View;

/**
 * One visible list item whose cover a list player plays: either an item view (AbsGiftItemView)
 * or a controller of a cover view, and its adapter position.
 */
public class GifItem {
    private View view;
    private ListPlayGifController controller;
    private int position = -1;

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void setController(ListPlayGifController controller) {
        this.controller = controller;
    }

    public void setGifController(ListPlayGifController controller) {
        setController(controller);
    }

    public ListPlayGifController getController() {
        return controller;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void play() {
        if (controller != null) {
            controller.play();
        } else if (view instanceof AbsGiftItemView) {
            ((AbsGiftItemView) view).startPlay();
        }
    }

    public void stop() {
        if (controller != null) {
            controller.stop();
        } else if (view instanceof AbsGiftItemView) {
            ((AbsGiftItemView) view).stopPlay();
        }
    }

    /** Two items are the same when they play the same thing. */
    boolean samePlayer(GifItem other) {
        return other != null && (controller != null ? controller == other.controller
                : view != null && view == other.view);
    }
}
