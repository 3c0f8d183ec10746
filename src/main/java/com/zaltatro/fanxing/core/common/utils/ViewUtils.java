/*
 * Small view helpers: a timed click lock, a null-tolerant typed findViewById, a no-op TextWatcher
 * base, and checks of how much of a view is on screen along one axis.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class ViewUtils {

    /**
     * 设置view在指定时间内不能被点击.
     *
     * @param view
     * @param milliseconds
     */
    public static void disableClickFor(final View view, final long milliseconds) {
        // Clickability is set back to true when the delay ends, whatever it was before. The
        // Handler is bound to the main looper, so the reset runs on the UI thread from any calling
        // thread.
        view.setClickable(false);
        Handler handle = new Handler(Looper.getMainLooper());
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, milliseconds);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, Integer id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the call site, and
        // a null id fails when it is unboxed.
        return parent == null ? null : (T) parent.findViewById(id);
    }

    /**
     * Subclasses override only the callbacks they need, and the others do nothing.
     */
    public static abstract class TextWatcherAdapter implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public static boolean isVerticallyVisible(View view, float minVisibleRatio) {
        boolean isVisible = false;
        Rect visibleRect = new Rect();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            boolean isValid = view.getGlobalVisibleRect(visibleRect);
            // The ratio is visible height over full height, and a ratio of 0 or less accepts any
            // visible part. Example: 150 of 200 pixels gives 0.75, which passes the 0.7 that
            // isMostlyVisibleVertically uses.
            if (isValid && (minVisibleRatio <= 0 || ((visibleRect.bottom - visibleRect.top) * 1.0f / view.getHeight()) >= minVisibleRatio)) {
                isVisible = true;
            }
        }
        return isVisible;
    }

    public static boolean isHorizontallyVisible(View view, float minVisibleRatio) {
        boolean isVisible = false;
        Rect visibleRect = new Rect();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            boolean isValid = view.getGlobalVisibleRect(visibleRect);
            // The same test along the horizontal axis, using visible width over getWidth().
            if (isValid && (minVisibleRatio <= 0 || ((visibleRect.right - visibleRect.left) * 1.0f / view.getWidth()) >= minVisibleRatio)) {
                isVisible = true;
            }
        }
        return isVisible;
    }

    /**
     * 是否在垂直方向上大部可见
     *
     * @param view
     * @return
     */
    public static boolean isMostlyVisibleVertically(View view) {
        return isVerticallyVisible(view, 0.7f);
    }

    /**
     * 是否在水平方向上大部可见
     *
     * @param view
     * @return
     */
    public static boolean isMostlyVisibleHorizontally(View view) {
        return isHorizontallyVisible(view, 0.7f);
    }
}
