package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose content is drawn with rounded corners: setRoundLayoutRadius gives the radius
 * in pixels, setRoundMode which corners (edge bits 1 left, 2 top, 4 right, 8 bottom; a corner
 * is rounded when both its edges are set, 0xff rounds all).
 */
public class SVRoundRelativeLayout extends RelativeLayout {

    private final RoundClipHelper clipHelper = new RoundClipHelper();

    public SVRoundRelativeLayout(Context context) {
        super(context);
    }

    public SVRoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVRoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundLayoutRadius(float radius) {
        clipHelper.setRadius(radius);
        invalidate();
    }

    public void setRoundMode(int mode) {
        clipHelper.setMode(mode);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        int count = clipHelper.clip(canvas, getWidth(), getHeight());
        super.draw(canvas);
        if (count >= 0) {
            canvas.restoreToCount(count);
        }
    }
}
