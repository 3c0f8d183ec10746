/*
 * Sets a view's alpha to 0.3 while it is both pressed and enabled, and to 1 otherwise; a null view
 * is ignored.
 */
package com.zaltatro.shortvideoapp.widget;

import android.view.View;

public class PressAlphaHelper {

    public static void applyPressAlpha(View view) {
        if (view != null) {
            if (view.isPressed() && view.isEnabled()) {
                view.setAlpha(0.3f);
            } else {
                view.setAlpha(1f);
            }
        }
    }

}
