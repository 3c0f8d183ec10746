/*
 * Image view that dims while pressed and returns to full opacity when released, setting alpha
 * before passing the pressed state to the parent class.
 */
package com.zaltatro.shortvideoapp.module.videoedit.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.fanxing.core.widget.ImageViewCompat;

public class AlphaStateImagView extends ImageViewCompat {

    /**
     * No setter exists, so every instance dims to 0.3.
     */
    private float pressedAlpha = 0.3f;

    public AlphaStateImagView(Context context) {
        this(context,null);
    }

    public AlphaStateImagView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AlphaStateImagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        if (pressed) {
            setAlpha(pressedAlpha);
        }else {
            setAlpha(1f);
        }
        super.setPressed(pressed);
    }
}
