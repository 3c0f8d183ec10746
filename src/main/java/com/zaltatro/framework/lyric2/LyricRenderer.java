package com.zaltatro.framework.lyric2;

import android.graphics.Paint;

/**
 * What a lyric renderer tells about its drawing: pen, text size, row height, content width,
 * and whether it draws in the normal (non-fading) mode; reset() drops its lyrics.
 */
public interface LyricRenderer {
    boolean isNormalDrawMode();

    float getContentWidth();

    Paint getPen();

    float getRowHeight();

    float getTextSize();

    void reset();
}
