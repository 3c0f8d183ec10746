package com.zaltatro.shortvideo.common.helper;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar set-up of a page drawn behind a transparent status bar. The flag chooses the
 * icon colour: true for dark icons (light page), false for light icons (dark page, video).
 */
public final class WindowHelper {

    private WindowHelper() {
    }

    public static void apply(Activity activity, boolean darkIcons) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setupWindow(Activity activity, boolean darkIcons) {
        apply(activity, darkIcons);
    }

    public static void setup(Activity activity, boolean darkIcons) {
        apply(activity, darkIcons);
    }

    public static void updateStatusBar(Activity activity, boolean darkIcons) {
        apply(activity, darkIcons);
    }

    public static void setWindowMode(Activity activity, boolean darkIcons) {
        apply(activity, darkIcons);
    }

    public static void setTranslucent(Activity activity, boolean darkIcons) {
        apply(activity, darkIcons);
    }

    public static void adjustStatusBar(Activity activity, boolean darkIcons) {
        apply(activity, darkIcons);
    }

    public static void setFullScreen(Activity activity, boolean darkIcons) {
        apply(activity, darkIcons);
    }

    public static void setHidden(Activity activity, boolean darkIcons) {
        apply(activity, darkIcons);
    }
}
