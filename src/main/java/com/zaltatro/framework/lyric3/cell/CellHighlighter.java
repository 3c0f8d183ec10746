package com.zaltatro.framework.lyric3.cell;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A coloured band behind lyric rows (the karaoke "current line" block or a selected range),
 * given as a vertical range in the lyric content's coordinates.
 */
public class CellHighlighter {

    public boolean visible = true;
    private int color = 0x33ffffff;
    private float startY;
    private float height;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** The band from start to end (content coordinates, pixels). */
    public void setRange(float start, float end) {
        this.startY = Math.min(start, end);
        this.height = Math.abs(end - start);
    }

    public float getStartY() {
        return startY;
    }

    public float getHeight() {
        return height;
    }

    public float getRectTop() {
        return startY;
    }

    public float getRectHeight() {
        return height;
    }

    /** Fills the band at startY (view coordinates), width pixels wide from startX. */
    public void drawCell(Canvas canvas, float startX, float startY, int width, Paint paint) {
        if (!visible || height <= 0) {
            return;
        }
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(startX, startY, startX + width, startY + height, paint);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }

    public void draw(Canvas canvas, float startX, float startY, int width, Paint paint) {
        drawCell(canvas, startX, startY, width, paint);
    }
}
