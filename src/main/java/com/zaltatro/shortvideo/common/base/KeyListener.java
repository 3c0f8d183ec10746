package com.zaltatro.shortvideo.common.base;

import android.view.KeyEvent;

/**
 * Gets the activity's key presses before the activity; true when handled.
 */
public interface KeyListener {

    boolean onKey(int keyCode, KeyEvent event);
}
