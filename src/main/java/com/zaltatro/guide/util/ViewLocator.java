package com.zaltatro.guide.util;

import android.graphics.Rect;
import android.view.View;

/**
 * Where a view lies inside another view (its ancestor or any view on the same screen), in the
 * other view's coordinates.
 */
public class ViewLocator {

    public static Rect locate(View parent, View child) {
        Rect result = new Rect();
        if (parent == null || child == null) {
            return result;
        }
        int[] parentLocation = new int[2];
        int[] childLocation = new int[2];
        parent.getLocationInWindow(parentLocation);
        child.getLocationInWindow(childLocation);
        result.left = childLocation[0] - parentLocation[0];
        result.top = childLocation[1] - parentLocation[1];
        result.right = result.left + child.getWidth();
        result.bottom = result.top + child.getHeight();
        return result;
    }
}
