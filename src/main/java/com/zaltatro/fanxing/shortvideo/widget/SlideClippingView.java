package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The clipping window of the video editors. MODE_NORMAL lets both rods move; MODE_TEMPLATE is
 * the same with the window placed from a template's start and end; MODE_SCROLL keeps the window
 * still while the strip under it scrolls; MODE_FIXED_RANGE keeps the window's length fixed.
 */
public class SlideClippingView extends ClippingRangeView {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_TEMPLATE = 1;
    public static final int MODE_SCROLL = 2;
    public static final int MODE_FIXED_RANGE = 3;

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }

    private int mode = MODE_NORMAL;
    private boolean templateMode;
    private OnScrollStateChangedListener listener;

    public SlideClippingView(Context context) {
        super(context);
    }

    public SlideClippingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideClippingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMode(int mode) {
        this.mode = mode;
        setFixedRange(mode == MODE_FIXED_RANGE || mode == MODE_SCROLL);
    }

    public int getMode() {
        return mode;
    }

    public void setTemplateMode(boolean templateMode) {
        this.templateMode = templateMode;
    }

    public boolean isTemplateMode() {
        return templateMode;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onRangeStateChanged(int state) {
        if (listener == null) {
            return;
        }
        OnScrollStateChangedListener.ScrollState s;
        if (state == STATE_IDLE) {
            s = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
        } else if (state == STATE_DRAGGING) {
            s = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_DRAGGING;
        } else {
            s = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_SETTLING;
        }
        listener.onScrollStateChanged(s);
    }
}
