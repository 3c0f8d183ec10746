package com.zaltatro.shortvideo.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Status-bar handling for screens drawn behind a transparent status bar: the window setup, and
 * the placeholder view ("stubs view") at the top of a layout that takes the bar's height.
 */
public class StatusBarUtil {

    /**
     * Draws the activity behind a transparent status bar.
     */
    public static void apply(Activity activity) {
        if (activity != null) {
            ScreenUtils.applyWindowStyle(activity.getWindow());
        }
    }

    public static void init(Activity activity) {
        apply(activity);
    }

    public static void applyStatusBar(Activity activity) {
        apply(activity);
    }

    /**
     * Gives the placeholder view the status bar's height and shows it.
     */
    public static void adjustForStatusBar(Context context, View stubView) {
        if (stubView == null) {
            return;
        }
        int height = ScreenUtils.getStatusBarHeight(context != null ? context : stubView.getContext());
        ViewGroup.LayoutParams lp = stubView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        stubView.setLayoutParams(lp);
        stubView.setVisibility(View.VISIBLE);
    }

    public static void adaptFullScreen(Context context, View stubView) {
        adjustForStatusBar(context, stubView);
    }

    public static void adjustStatusBarView(Activity activity, View stubView) {
        adjustForStatusBar(activity, stubView);
    }

    public static void applyStatusBarPadding(Activity activity, View stubView) {
        adjustForStatusBar(activity, stubView);
    }
}
