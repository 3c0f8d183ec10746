package com.zaltatro.guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Draws extra decoration (a border, a glow) over a highlight once its hole is cut.
 */
public interface GuideHighlightDrawer {
    void draw(Canvas canvas, RectF rectF);
}
