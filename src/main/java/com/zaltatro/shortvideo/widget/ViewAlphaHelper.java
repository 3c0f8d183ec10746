/*
 * Dims a disabled view to half opacity and restores full opacity when it is enabled; null views
 * are ignored.
 */
package com.zaltatro.shortvideo.widget;

import android.view.View;

public class ViewAlphaHelper {

    public static void applyEnabledAlpha(View view) {
        if (view == null) {
            return;
        }
        if (view.isEnabled()) {
            view.setAlpha(1.0F);
        } else {
            view.setAlpha(0.5F);
        }
    }

}
