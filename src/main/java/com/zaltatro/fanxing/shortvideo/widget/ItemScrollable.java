package com.zaltatro.fanxing.shortvideo.widget;

/**
 * A list item whose content scrolls sideways (to show a hidden view on its right).
 */
public interface ItemScrollable {

    /**
     * How far the item's content is scrolled to the left, in pixels.
     */
    int getItemScrollX();
}
