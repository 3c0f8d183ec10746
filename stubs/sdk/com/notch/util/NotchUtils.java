// Stand-in for com.notch.util.NotchUtils (a vendor notch helper): not the real library; only the members
// this app calls. It asks Android's DisplayCutout API (API 28+); on a screen without a cutout there is no notch.
package com.notch.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

public final class NotchUtils {
    private NotchUtils() {
    }

    /** Lets the window draw into the cutout area at the short edges of the screen. */
    public static void enableNotchDisplay(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 28) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }

    /** Adapts a full-screen page to a notch: lets the content use the cutout area. */
    public static void adaptNotch(Activity activity) {
        enableNotchDisplay(activity);
    }

    /** Fits a page with a status bar to a notch: content stays out of the cutout area. */
    public static void fitNotch(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 28) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        window.setAttributes(lp);
    }

    public static boolean hasNotch(Context context) {
        return getCutout(context) != null;
    }

    /** The cutout's height at the top of the screen in pixels, 0 without a notch. */
    public static int getNotchHeight(Context context) {
        DisplayCutout cutout = getCutout(context);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    private static DisplayCutout getCutout(Context context) {
        if (Build.VERSION.SDK_INT < 28) {
            return null;
        }
        Activity activity = findActivity(context);
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    private static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
