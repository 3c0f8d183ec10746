package com.zaltatro.framework.lyric3.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric3.BaseLyricView;
import com.zaltatro.framework.lyric3.cell.CellData;
import com.zaltatro.framework.lyric3.cell.LyricCell;

/**
 * Custom painting of one row of a lyric cell, placed at (startX, startY) by the cell; shaded is
 * true for the cell being played.
 */
public interface CellDrawer {
    void draw(Canvas canvas, float startX, float startY, boolean shaded, int row, CellData cellData,
              Paint paint, BaseLyricView view, LyricCell cell);
}
