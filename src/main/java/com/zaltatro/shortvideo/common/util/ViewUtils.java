package com.zaltatro.shortvideo.common.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Layout and tag helpers for views.
 */
public class ViewUtils {

    /**
     * Sets the view's margins when its layout params support margins.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.setMargins(left, top, right, bottom);
            view.setLayoutParams(mlp);
        } else if (lp == null) {
            ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mlp.setMargins(left, top, right, bottom);
            view.setLayoutParams(mlp);
        }
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Adds the given amounts to the view's current padding.
     */
    public static void applyPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop() + top,
                    view.getPaddingRight() + right, view.getPaddingBottom() + bottom);
        }
    }

    /**
     * True when the view's tag equals the given value (both null counts as equal only for a
     * non-null view).
     */
    public static boolean isTagEqual(View view, Object tag) {
        if (view == null) {
            return false;
        }
        Object current = view.getTag();
        return current == null ? tag == null : current.equals(tag);
    }

    public static boolean isSameTag(View view, Object tag) {
        return isTagEqual(view, tag);
    }
}
