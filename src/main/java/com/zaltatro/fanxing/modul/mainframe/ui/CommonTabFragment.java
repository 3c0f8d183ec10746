/*
 * Base for the fragments shown as main-screen tabs, tracking three kinds of state: whether the
 * view exists, whether the page is on screen, and whether the tab has focus. The page index comes
 * from the fragment arguments in onCreate. Focus is pushed in from outside through setFocused,
 * which keeps the previous value so subclasses can tell a focus change from a repeat.
 */
package com.zaltatro.fanxing.modul.mainframe.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.modul.mainframe.tab.TabPresenter;
import com.zaltatro.fanxing.modul.mainframe.tab.FocusableTab;

public abstract class CommonTabFragment extends BaseFragment implements FocusableTab {
    /**
     * 是否已初始化
     */
    protected boolean viewCreated = false;
    /**
     * Current focus as last set by setFocused; false until the first call.
     */
    protected boolean focused;
    /**
     * Value of focused just before the latest setFocused call; equal to focused when the same
     * value is set twice.
     */
    protected boolean lastFocused;
    /**
     * Read from the "KEY_PAGE_INDEX" argument; stays 0 when no arguments are given or the key is
     * absent.
     */
    protected int pageIndex;
    /**
     * True while the page is on screen: from onResume to onPause.
     */
    protected boolean pageShown;
    private TabPresenter presenter = null;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageIndex = bundle.getInt("KEY_PAGE_INDEX");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        pageShown = true;
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause so code running during the pause already sees the page as
        // hidden.
        pageShown = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the presenter and removing every pending callback and message stops delayed
        // work from running after the fragment is destroyed.
        presenter = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void setFocused(boolean focused) {
        lastFocused = this.focused;
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

}
