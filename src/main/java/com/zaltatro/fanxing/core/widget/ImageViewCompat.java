package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.util.AttributeSet;

/**
 * ImageView that survives images it cannot draw: a bitmap that is recycled or too large for the
 * canvas is dropped instead of crashing the screen.
 */
public class ImageViewCompat extends ImageView {

    public ImageViewCompat(Context context) {
        super(context);
    }

    public ImageViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            Drawable d = getDrawable();
            if (d != null) {
                setImageDrawable(null);
            }
        }
    }
}
