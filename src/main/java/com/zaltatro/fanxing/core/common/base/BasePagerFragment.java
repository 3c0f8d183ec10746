/*
 * Turns three separate signals a paged fragment receives into paired onPageSelected2 and
 * onPageDeselected calls for subclasses: view creation, the user-visible hint and hidden changes.
 * Callbacks fire only once the view is ready. A visible hint that arrives before onViewCreated is
 * stored and replayed when the view appears.
 */
package com.zaltatro.fanxing.core.common.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zaltatro.shortvideo.common.util.Logger;

public abstract class BasePagerFragment extends BaseFragment {

    protected boolean isViewReady, isUserVisible, hidden;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("BasePagerFragment " + this, "onCreate: ");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super.onViewCreated so the flag is already true while base classes and
        // subclasses handle view creation.
        isViewReady = true;
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("BasePagerFragment " + this, "onViewCreated: ");
        if (isUserVisible) {
            onPageSelected2();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewReady = false;
        Logger.debug("BasePagerFragment " + this, "onDestroyView: ");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        Logger.debug("BasePagerFragment " + this, "setUserVisibleHint: " + isVisibleToUser);

        // Before the view exists only the flag is stored; onViewCreated delivers the selection
        // later.
        if (isViewReady) {
            if (isVisibleToUser) {
                onPageSelected2();
            } else {
                onPageDeselected();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Hiding matters only for a ready, visible page. Hiding such a page calls
        // onPageDeselected, and showing it again calls onPageSelected2.
        if (isViewReady && isUserVisible) {
            Log.d("bbb", getClass().getSimpleName() + " hidden =" + hidden);
            if (hidden) {
                onPageDeselected();
            } else {
                onPageSelected2();
            }
        }
    }

    /**
     * True only when all three hold: visible hint, ready view and not hidden.
     */
    public boolean isPageActive() {
        return isUserVisible && isViewReady && !hidden;
    }

    public abstract void onPageSelected2();

    public abstract void onPageDeselected();

}
