package com.zaltatro.fanxing.shortvideo.widget.clip;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.fanxing.shortvideo.widget.ClippingRangeView;

/**
 * The clipping window of the song clipper: both rods move; the listener hears the state
 * (0 idle, 1 dragging, 2 moving).
 */
public class ClipView extends ClippingRangeView {

    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(int state);
    }

    private OnScrollStateChangedListener listener;

    public ClipView(Context context) {
        super(context);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onRangeStateChanged(int state) {
        if (listener != null) {
            listener.onScrollStateChanged(state);
        }
    }
}
