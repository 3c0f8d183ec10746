/*
 * Keeps LifecyclePresenter objects and forwards each page lifecycle step and each level change to
 * every one, in the order they were added. Registration ignores duplicates by equals.
 * clearPresenters only forgets presenters without destroying them, and dispatchDestroy leaves them
 * in the list. A presenter must not add or clear entries from inside a dispatched callback,
 * because changing the ArrayList during the for-each loop makes its iterator throw
 * ConcurrentModificationException.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import com.zaltatro.shortvideo.common.frame.LifecyclePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * presenter生命周期集合
 */
public class PresenterList {
    private List<LifecyclePresenter> presenters = new ArrayList<>();

    public boolean addPresenter(LifecyclePresenter presenter) {
        // Returns false when an equal presenter is already held, so registering the same object
        // twice does not make it receive each step twice.
        return !presenters.contains(presenter) && presenters.add(presenter);
    }

    /**
     * Registers the object for the page lifecycle when it is a LifecyclePresenter; other
     * objects are not tracked. False when nothing was added.
     */
    public boolean registerDelegate(Object presenter) {
        return presenter instanceof LifecyclePresenter && addPresenter((LifecyclePresenter) presenter);
    }

    public void clearPresenters() {
        presenters.clear();
    }


    public void dispatchStart() {
        for (LifecyclePresenter presenter : presenters) {
            presenter.start();
        }
    }

    public void dispatchResume() {
        for (LifecyclePresenter presenter : presenters) {
            presenter.resume();
        }
    }

    public void dispatchPause() {
        for (LifecyclePresenter presenter : presenters) {
            presenter.pause();
        }
    }

    public void dispatchStop() {
        for (LifecyclePresenter presenter : presenters) {
            presenter.stop();
        }
    }

    public void dispatchDestroy() {
        for (LifecyclePresenter presenter : presenters) {
            presenter.destroy();
        }
    }

    public void dispatchLevel(int level) {
        for (LifecyclePresenter presenter : presenters) {
            presenter.onLevelChanged(level);
        }
    }
}
