package com.zaltatro.framework.lyric3.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Paints the karaoke effect over a row that was first drawn in the highlight colour: the part not
 * yet played (right of playWidth) is painted again in normalColor.
 */
public interface CellProvider {
    void draw(Canvas canvas, Paint paint, String text, float textOffset, float left, float bottom,
              float playWidth, float height, int normalColor);
}
