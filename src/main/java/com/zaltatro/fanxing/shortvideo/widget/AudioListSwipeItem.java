/*
 * A RelativeLayout that implements ItemScrollable by returning its own horizontal View scroll
 * offset, so code holding list items can read how far each one has been scrolled sideways.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 音频列表的项
 *
 */
public class AudioListSwipeItem extends RelativeLayout implements ItemScrollable {

    public AudioListSwipeItem(Context context) {
        super(context);
    }

    public AudioListSwipeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioListSwipeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getItemScrollX() {
        return getScrollX();
    }
}
