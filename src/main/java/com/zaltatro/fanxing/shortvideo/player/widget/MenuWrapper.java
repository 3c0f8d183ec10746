/*
 * Wraps an Android Menu that may be null, so callers can use it without checking first: every Menu
 * method forwards to the wrapped menu when it exists and otherwise does nothing or returns null, 0
 * or false. size() and getItem() work on visible items only, so a loop from 0 to size()-1 calling
 * getItem(i) sees just the visible entries in menu order. getSize and getItemAt take a flag to
 * choose between this visible view and the raw menu. Each visible lookup rescans the whole menu
 * into the shared items list.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 对Menu的容错包装，被包装的Menu为空时所有操作都安全返回
 */

public class MenuWrapper implements Menu {

    private final String TAG = MenuWrapper.class.getSimpleName();

    //非空防护
    private Menu menu;
    //用于缓存可见的Item
    private List<MenuItem> items = new ArrayList<>();

    /**
     * A null menu is accepted; the wrapper then reports an empty menu.
     */
    public MenuWrapper(Menu menu) {
        this.menu = menu;
    }

    @Override
    public MenuItem add(CharSequence title) {
        return menu != null ? menu.add(title) : null;
    }

    @Override
    public MenuItem add(int titleRes) {
        return menu != null ? menu.add(titleRes) : null;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return menu != null ? menu.add(groupId, itemId, order, title) : null;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return menu != null ? menu.add(groupId, itemId, order, titleRes) : null;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return  menu != null ? menu.addSubMenu(title) : null;
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return menu != null ? menu.addSubMenu(titleRes) : null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return menu != null ? menu.addSubMenu(groupId, itemId, order, title) : null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return menu != null ? menu.addSubMenu(groupId, itemId, order, titleRes) : null;

    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        return menu != null ? menu.addIntentOptions(groupId, itemId, order, caller, specifics, intent, flags, outSpecificItems) : 0;
    }

    @Override
    public void removeItem(int id) {
        if (menu != null) {
            menu.removeItem(id);
        }
    }

    @Override
    public void removeGroup(int groupId) {
        if (menu != null) {
            menu.removeGroup(groupId);
        }
    }

    @Override
    public void clear() {
        if (menu != null) {
            menu.clear();
        }
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        if (menu != null) {
            menu.setGroupCheckable(group, checkable, exclusive);
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        if (menu != null) {
            menu.setGroupVisible(group, visible);
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        if (menu != null) {
            menu.setGroupEnabled(group, enabled);
        }
    }

    @Override
    public boolean hasVisibleItems() {
        return menu != null ? menu.hasVisibleItems() : false;
    }

    @Override
    public MenuItem findItem(int id) {
        return menu != null ? menu.findItem(id) : null;
    }

    @Override
    public int size() {
        // Counts visible items, not menu.size(), so it stays consistent with getItem; a menu of 5
        // items with 2 hidden reports 3.
        return getSize(true);
    }

    /**
     * 返回数量，isOnlyVisible为true时只统计可见的Item
     */
    public int getSize(boolean isOnlyVisible) {
        // With no menu the answer is 0 for both modes; otherwise false gives the raw count
        // including hidden items.
        return menu == null ? 0 : (!isOnlyVisible ? menu.size() : countVisibleItems());
    }

    /**
     * 统计可见的Item
     */
    private int countVisibleItems() {
        // Starts from the total and subtracts one per hidden item, e.g. 4 items with item 1 hidden
        // gives 3.
        int size = menu == null ? 0 : menu.size();
        // Keeps the original count as the loop bound, because size is decremented inside the loop.
        int preEnd = size;
        if (menu != null) {
            for (int i = 0; i < preEnd; i++) {
                if (!menu.getItem(i).isVisible()) {
                    size--;
                }
            }
        }
        return size;
    }

    /**
     * 收集可见的Item
     */
    private List<MenuItem> collectVisibleItems(Menu cloneMenu) {
        //清空
        items.clear();
        // The only caller passes the field itself, so this check also guards the reads of menu
        // below.
        if (cloneMenu != null) {
            int preEnd = menu.size();
            //只处理Visible
            for (int i = 0; i < preEnd; i++) {
                if (menu.getItem(i).isVisible()) {
                    items.add(menu.getItem(i));
                }
            }
        }
        // Returns the shared list itself, not a copy.
        return items;
    }

    /**
     * 获取可见的Item
     */
    private MenuItem getVisibleItem(int index) {
        MenuItem item = null;
        if (menu != null) {
            List<MenuItem> queue = collectVisibleItems(menu);
            int visibleIndex = index;
            // An index outside the visible range yields null rather than an exception; with items
            // A (visible), B (hidden), C (visible), index 1 gives C and index 2 gives null.
            if (visibleIndex >= 0 && visibleIndex < queue.size()) {
                item = queue.get(visibleIndex);
            }
        }
        return item;
    }

    public MenuItem getItemAt(int index, boolean isOnlyVisible) {
        // With false, the index is a raw menu position that counts hidden items, and it goes
        // straight to menu.getItem.
        return menu == null ? null : (!isOnlyVisible ? menu.getItem(index) : getVisibleItem(index));
    }

    @Override
    public MenuItem getItem(int index) {
        // Uses visible indexing so that it matches size().
        return getItemAt(index, true);
    }

    @Override
    public void close() {
        if (menu != null) {
            menu.close();
        }
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return menu != null ? menu.performShortcut(keyCode, event, flags) : false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return menu != null ? menu.isShortcutKey(keyCode, event) : false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return menu != null ? menu.performIdentifierAction(id, flags) : false;
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        if (menu != null) {
            menu.setQwertyMode(isQwerty);
        }
    }
}
