/*
 * A CellHighlighter subclass whose drawCell only delegates to the base drawing; SvLyricView uses
 * it for both its main and extra highlight.
 */
package com.zaltatro.shortvideoapp.module.fromting;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric3.cell.CellHighlighter;

public class SvLyricCell extends CellHighlighter {
    @Override
    public void drawCell(Canvas canvas, float startX, float startY, int width, Paint paint) {
        super.drawCell(canvas, startX, startY, width, paint);
    }
}
