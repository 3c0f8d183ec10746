package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Tells when the soft keyboard opens or closes, from its own height changes (the window resizes
 * for the keyboard): state -1 the keyboard opened (keyboardHeight: how much the layout shrank),
 * -2 it closed.
 */
public class ResizeLayout extends RelativeLayout {

    public static final int KEYBOARD_SHOWN = -1;
    public static final int KEYBOARD_HIDDEN = -2;

    public interface ResizeListener {
        void onResize(int state, int keyboardHeight);
    }

    private ResizeListener listener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnResizeListener(ResizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        int threshold = (int) (100 * getResources().getDisplayMetrics().density);
        if (oldh - h > threshold) {
            listener.onResize(KEYBOARD_SHOWN, oldh - h);
        } else if (h - oldh > threshold) {
            listener.onResize(KEYBOARD_HIDDEN, 0);
        }
    }
}
