package com.zaltatro.shortvideo.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zaltatro.shortvideo.common.util.ScreenUtils;

/**
 * Display sizes and unit conversion; the same values as {@link ScreenUtils}.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dp) {
        return ScreenUtils.dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return ScreenUtils.dip2px(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusBarHeight(context);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }

    public static void fitStatusBar(View view, Activity activity) {
        ScreenUtils.fitStatusBar(view, activity);
    }
}
