package com.zaltatro.framework.lyric3.cell;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;

import com.zaltatro.framework.lyric3.BaseLyricView;

/**
 * A text line shown above the first lyric row (e.g. the song title), scrolled with the lyrics.
 */
public class CellHeader {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private int gravity = Gravity.CENTER;
    private float padding;

    public CellHeader(String text, int color, float textSize) {
        this.text = text;
        paint.setColor(color);
        paint.setTextSize(textSize);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
    }

    /** Space below the text, before the first row. */
    public void setPadding(float padding) {
        this.padding = padding;
    }

    /** 0 when there is no text. */
    public float getHeaderHeight() {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent + padding;
    }

    /** Draws the header with its top at y. */
    public void draw(Canvas canvas, float y, BaseLyricView view) {
        if (text == null || text.isEmpty()) {
            return;
        }
        float textWidth = paint.measureText(text);
        float left = view.getPaddingLeft();
        float right = view.getWidth() - view.getPaddingRight();
        float x;
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
            x = left;
        } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            x = right - textWidth;
        } else {
            x = left + (right - left - textWidth) / 2f;
        }
        canvas.drawText(text, x, y - paint.getFontMetrics().ascent, paint);
    }
}
