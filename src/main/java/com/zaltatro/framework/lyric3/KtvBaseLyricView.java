/*
 * Exposes the touch-enabled lyric view through setters that map row options onto base settings.
 * One sets the row margin; the other two choose the start offset mode: turning the first-row or
 * second-row option on selects FIRST or SECOND, and turning either off falls back to MIDDLE. Two
 * getters read back the font height and the cell margin.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.util.StartOffsetMode;

public class KtvBaseLyricView extends EventLyricView {
    public KtvBaseLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KtvBaseLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCellRowMargin(float cellRowMargin) {
        setRowMargin(cellRowMargin);
    }

    public void setIsShowDynamicLyricSecondRow(boolean isShow) {
        if (isShow) {
            setStartOffsetMode(StartOffsetMode.SECOND);
        } else {
            setStartOffsetMode(StartOffsetMode.MIDDLE);
        }
    }

    public void setIsShowDynamicLyricFirstRow(boolean isShow) {
        if (isShow) {
            setStartOffsetMode(StartOffsetMode.FIRST);
        } else {
            setStartOffsetMode(StartOffsetMode.MIDDLE);
        }
    }

    public float getLineHeight() {
        return fontHeight;
    }

    @Override
    public float getCellMargin() {
        return cellMargin;
    }
}
