package com.zaltatro.fanxing.shortvideo.player.widget;

import android.view.MenuItem;
import android.view.View;

/**
 * Hears a menu item picked in a MenuPopupWindow, with the list position and row it was opened on.
 */
public interface MenuItemClickListener {

    void onMenuItemClick(MenuItem item, int position, View targetView);
}
