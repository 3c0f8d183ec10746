/*
 * Watches an activity's content for the soft keyboard showing and hiding by listening to global
 * layouts on the first child of android.R.id.content. On each layout whose visible height differs
 * from the last, it compares that height with the root view's height. It then resizes the child's
 * layout params to match and reports the result to the listener. release removes the layout
 * listener and drops the activity and view references.
 */
package com.zaltatro.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

public class SoftKeyboardWatcher {

    public interface KeyboardListener {
        // true、亮；false、灭
        void onVisibilityChanged(boolean visibility);
    }

    private Activity activity;
    private View contentView;

    private KeyboardListener listener;
    private final ViewTreeObserverHelper layoutObserver;
    private FrameLayout.LayoutParams contentParams;
    private int previousHeight;
    private int statusBarHeight;

    public SoftKeyboardWatcher(Activity activity, KeyboardListener listener) {
        this.listener = listener;
        this.activity = activity;

        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Needs activity already set, since getStatusBarHeight reads its resources.
        statusBarHeight = getStatusBarHeight();

        layoutObserver = new ViewTreeObserverHelper();
        layoutObserver.attach(contentView, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboardVisibility();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public void release() {
        if (layoutObserver != null) {
            layoutObserver.detach();
        }

        activity = null;
        listener = null;
        contentView = null;
    }

    private void checkKeyboardVisibility() {

        int usableHeightNow = getVisibleHeight();
        // previousHeight starts at 0, so the first layout always runs the check; later layouts
        // with an unchanged height are skipped.
        if (usableHeightNow != previousHeight) {
            int usableHeightSansKeyboard = contentView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The keyboard counts as shown when more than a quarter of the root is hidden: root
            // 1920 and visible 1000 give 920 > 480, so the content height becomes 1000; visible
            // 1900 gives 20, so it goes back to 1920.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                contentParams.height = usableHeightSansKeyboard - heightDifference;
                if (listener != null) {
                    listener.onVisibilityChanged(true);
                }
            } else {
                if (listener != null) {
                    listener.onVisibilityChanged(false);
                }
                contentParams.height = usableHeightSansKeyboard;
            }
            contentView.requestLayout();
            previousHeight = usableHeightNow;
        }
    }

    /**
     * 获得窗口可见区域高度（加上状态栏高度）
     */
    public int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The status bar height is added back to the visible frame's height; if it could not be
        // read it is 0 and adds nothing.
        return r.bottom - r.top + statusBarHeight;
    }

    // 通过反射读取status_bar_height资源，获取状态栏高度（像素），失败时返回0
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = activity.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
