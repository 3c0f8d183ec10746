/*
 * Shows one lyric cell at a time. On init it anchors the current cell at the first row and sets
 * the maximum cell line count to 1. After every rebuild of the cells it sets the cell height to
 * the view's own height.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.util.StartOffsetMode;

/**
 * 完整单行歌词
 *
 */
public class SingleCellLyricView extends EventLyricView {

    public SingleCellLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleCellLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        super.onInit();
        setStartOffsetMode(StartOffsetMode.FIRST);
        setMaxCellLine(1);
    }

    @Override
    protected void onCellsRebuilt() {
        super.onCellsRebuilt();
        setCellHeight(getHeight());
    }
}
