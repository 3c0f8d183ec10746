/*
 * Detects soft keyboard and navigation bar changes. It shows an invisible full-screen popup over
 * an activity and, on each global layout, compares the popup window's visible frame with the
 * physical screen size. The gap is classified as keyboard or bar height and reported to the
 * listener only when a state changes. The first layout only records state and then calls
 * onInitialized. show needs the activity's content view attached to a window; dismiss removes the
 * popup and its layout listener so show can run again.
 */
package com.zaltatro.shortvideo.common.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zaltatro.common.utils.ViewTreeObserverHelper;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

public class SoftKeyboardMonitor {

    /**
     * Static, so all monitors share the last measurement taken by refreshScreenSize.
     */
    private static int screenWidthMax;
    /**
     * Holds the longer side, like screenWidthMax; the portrait checks measure the frame's bottom
     * against it.
     */
    private static int screenHeightMax;
    /**
     * Shorter physical side, used as the screen height in landscape.
     */
    private static int screenMinSide;
    private static int navigationBarHeight;
    /**
     * Reused on every layout pass instead of allocating a new Rect.
     */
    private Rect visibleFrame = new Rect();
    /**
     * Gap below the visible frame at the first layout, measured against the longer side; a later
     * portrait gap equal to it counts as keyboard hidden.
     */
    private int baseViewHeight;
    // keyboard state: 0 = shown, 1 = hidden
    private int keyboardState = 1;
    // navigation bar state: 2 = shown, 3 = hidden
    private int navigationState = 3;
    /**
     * Keyboard height without the navigation bar, learned when a gap first exceeds the bar height;
     * 0 means not learned yet.
     */
    private int keyboardHeightOffset;
    /**
     * True until the end of the first checkSystemViewState; while it is true, state is recorded
     * but not reported.
     */
    private boolean firstLayout = true;
    /**
     * Blocks a second show until dismiss.
     */
    private boolean popupShowing;
    private KeyboardPopupWindow keyboardPopup;
    private ViewTreeObserverHelper layoutHelper;
    /**
     * Last keyboard height passed to the listener; 0 while hidden.
     */
    private int keyboardHeight;

    /**
     * Uses the physical size, so both max fields hold the longer side whatever the orientation;
     * e.g. 1080 by 2340 gives 2340 for both and 1080 for screenMinSide.
     */
    public void refreshScreenSize() {
        navigationBarHeight = ScreenUtils.getNavigationBarHeight(AppGlobal.getApplication());
        int[] physicalSS = ScreenUtils.getPhysicalScreenSize(AppGlobal.getApplication());
        screenWidthMax = Math.max(physicalSS[1], physicalSS[0]);
        screenHeightMax = screenWidthMax;
        screenMinSide = Math.min(physicalSS[1], physicalSS[0]);
    }

    public void show(final Activity activity, final SystemViewStateListener systemViewStateListener) {
        if (popupShowing || activity == null) {
            return;
        }
        // The popup anchors to the content view's window token, so a view not attached to a window
        // makes show return without doing anything.
        View hostView = activity.findViewById(android.R.id.content);
        if (hostView == null || hostView.getWindowToken() == null) {
            return;
        }
        // Measured at each show, so display changes since the last show are picked up.
        refreshScreenSize();
        keyboardPopup = new KeyboardPopupWindow(activity);
        layoutHelper = new ViewTreeObserverHelper();
        layoutHelper.attach(keyboardPopup.getContentView(), new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Measures the popup's own content view, whose window resize mode shrinks when the
                // keyboard opens.
                checkSystemViewState(keyboardPopup.getContentView(), activity, systemViewStateListener);
            }
        });
        popupShowing = true;
        keyboardPopup.showAtLocation(hostView, Gravity.NO_GRAVITY, 0, 0);
    }

    private void checkSystemViewState(View windowView, Activity activity, SystemViewStateListener systemViewStateListener) {
        if (windowView == null || activity == null || systemViewStateListener == null) {
            return;
        }
        visibleFrame.setEmpty();
        windowView.getWindowVisibleDisplayFrame(visibleFrame);
        if (firstLayout) {
            // Taken before classifying, so the first layout's own gap becomes the no-keyboard
            // baseline.
            baseViewHeight = screenHeightMax - visibleFrame.bottom;
        }
        if (isLandscape(activity)) {
            // In landscape the bar can sit at the side: a bottom gap means keyboard, while a width
            // shortfall against the long side means bar. Example: a frame width of 2214 on a 2340
            // side gives 126 and reports the bar shown.
            int curSystemViewHeight = screenMinSide - visibleFrame.bottom;

            int width = screenWidthMax - visibleFrame.width();
            if(curSystemViewHeight == 0 && keyboardState != 1){
                notifyKeyboardState(systemViewStateListener, 1, curSystemViewHeight);
            }else if(curSystemViewHeight > 0 && keyboardState != 0){
                notifyKeyboardState(systemViewStateListener, 0, curSystemViewHeight);
            }
            if(hasNavigationBar()) {
                if (width > 0 && navigationState != 2) {
                    notifyNavigationState(systemViewStateListener, 2, width);
                } else if(width == 0 && navigationState != 3) {
                    notifyNavigationState(systemViewStateListener, 3, width);
                }
            }
        } else {
            // Portrait cases, tried in order: no gap means nothing is shown, and a gap equal to
            // the bar height means the bar only. A gap equal to the baseline means the keyboard is
            // hidden. A larger gap means a keyboard, with or without the bar.
            int curSystemViewHeight = screenHeightMax - visibleFrame.bottom;
            if (curSystemViewHeight == 0) {
                if(hasNavigationBar() && navigationState != 3) {
                    notifyNavigationState(systemViewStateListener, 3, 0);
                }
                if(keyboardState != 1) {

                    notifyKeyboardState(systemViewStateListener, 1, 0);
                }
            }else if(hasNavigationBar() && curSystemViewHeight == navigationBarHeight) {
                if(navigationState != 2) {
                    notifyNavigationState(systemViewStateListener, 2, navigationBarHeight);
                }
                if(keyboardState != 1) {

                    notifyKeyboardState(systemViewStateListener, 1, 0);
                }
            } else if(curSystemViewHeight == baseViewHeight) {
                if(keyboardState != 1) {
                    notifyKeyboardState(systemViewStateListener, 1, 0);
                }
            } else if(curSystemViewHeight > navigationBarHeight) {
                // First keyboard sighting: the bar height is subtracted only if the bar is
                // currently shown. Example: a gap of 1000 with a shown 126 px bar gives 874.
                if(keyboardHeightOffset == 0) {
                    keyboardHeightOffset = curSystemViewHeight - getNavigationBarHeight();
                    if (keyboardState != 0) {
                        notifyKeyboardState(systemViewStateListener, 0, keyboardHeightOffset);
                    }
                } else if(curSystemViewHeight == keyboardHeightOffset) {
                    if(navigationState != 3) {
                        notifyNavigationState(systemViewStateListener, 3, 0);
                    }
                    if(keyboardState != 0) {
                        notifyKeyboardState(systemViewStateListener, 0, keyboardHeightOffset);
                    }
                } else if(curSystemViewHeight == (keyboardHeightOffset + navigationBarHeight)) {
                    if(navigationState != 2) {
                        notifyNavigationState(systemViewStateListener, 2, navigationBarHeight);
                    }
                    if(keyboardState != 0) {
                        notifyKeyboardState(systemViewStateListener, 0, keyboardHeightOffset);
                    }
                }else {
                    // Any other gap is learned as a new keyboard height, minus the bar if it is
                    // shown. It is reported only when the keyboard was hidden before.
                    keyboardHeightOffset = curSystemViewHeight - getNavigationBarHeight();
                    if(keyboardState != 0) {
                        notifyKeyboardState(systemViewStateListener, 0, keyboardHeightOffset);
                    }
                }
            }

        }
        // Fires once per monitor: firstLayout is never reset, even by dismiss.
        if (firstLayout) {
            firstLayout = false;
            systemViewStateListener.onInitialized();
        }
    }

    /**
     * Stores the state even during the first layout, when the listener is skipped; types other
     * than 0 and 1 change nothing.
     */
    private void notifyKeyboardState(SystemViewStateListener listener, int type,int height){
        if(type == 0){
            keyboardState = 0;
            keyboardHeight = height;

            if (!firstLayout) {
                listener.onKeyboardStateChanged(0, keyboardHeight);
            }
        }else if(type == 1){
            keyboardState = 1;
            keyboardHeight = 0;
            if (!firstLayout) {
                listener.onKeyboardStateChanged(1, keyboardHeight);
            }
        }

    }

    /**
     * Hidden is reported with height 0 whatever the caller passes.
     */
    private void notifyNavigationState(SystemViewStateListener listener, int type,int height){
        if(type == 2){
            navigationState = 2;
            if (!firstLayout) {
                listener.onNavigationBarStateChanged(2, height);
            }
        }else if(type == 3){
            navigationState = 3;
            if (!firstLayout) {
                listener.onNavigationBarStateChanged(3, 0);
            }
        }

    }

    /**
     * A missing resources object or configuration counts as portrait.
     */
    private boolean isLandscape(Activity activity) {
        return activity != null && activity.getResources() != null && activity.getResources()
                .getConfiguration() != null && activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Each step checks for null, so this works when show never ran or returned early; clearing
     * popupShowing lets show run again.
     */
    public void dismiss() {
        if (keyboardPopup != null && keyboardPopup.isShowing()) {
            keyboardPopup.dismiss();
        }
        if (layoutHelper != null) {
            layoutHelper.detach();
        }
        popupShowing = false;
    }

    /**
     * Bar height only while the bar is taken as shown; used to split a gap into keyboard and bar
     * parts.
     */
    public int getNavigationBarHeight() {
        return navigationState == 2 ? navigationBarHeight : 0;
    }

    /**
     * A bar height of 0 from ScreenUtils means no bar, which turns off all bar reporting.
     */
    public boolean hasNavigationBar() {
        return navigationBarHeight > 0;
    }
}
