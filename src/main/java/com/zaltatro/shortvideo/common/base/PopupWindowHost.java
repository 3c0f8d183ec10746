package com.zaltatro.shortvideo.common.base;

/**
 * An activity that keeps track of the popup windows shown over it, to close them with it.
 */
public interface PopupWindowHost {

    void addSafeWindow(Dismissible window);

    void removeSafeWindow(Dismissible window);
}
