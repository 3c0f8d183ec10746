package com.zaltatro.framework.lyric3.provider;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Classic karaoke fill: the played part keeps the highlight colour, the rest of the row is
 * repainted in the normal colour, split at playWidth.
 */
public class DefaultCellProvider implements CellProvider {

    @Override
    public void draw(Canvas canvas, Paint paint, String text, float textOffset, float left, float bottom,
                     float playWidth, float height, int normalColor) {
        if (text == null || text.isEmpty()) {
            return;
        }
        float width = paint.measureText(text);
        if (playWidth >= width) {
            return;
        }
        int color = paint.getColor();
        canvas.save();
        canvas.clipRect(left + Math.max(0f, playWidth), bottom - height, left + width + 1f, bottom + height);
        paint.setColor(normalColor);
        canvas.drawText(text, left, bottom - textOffset, paint);
        canvas.restore();
        paint.setColor(color);
    }
}
