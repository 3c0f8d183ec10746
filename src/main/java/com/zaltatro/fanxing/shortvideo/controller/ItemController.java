package com.zaltatro.fanxing.shortvideo.controller;

/**
 * Lists of pickable items (e.g. AR stickers).
 */
public interface ItemController {

    /**
     * An adapter whose items the user acts on.
     */
    interface ItemActionListener {
    }
}
