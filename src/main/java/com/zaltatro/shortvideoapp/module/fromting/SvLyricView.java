/*
 * Lyric view that adds a second, separately colored highlight band and optional section-based
 * color overrides to EventLyricView. setExtraCellRange positions the band, and each drawLyric pass
 * draws it before the lyric text, at its start Y shifted by the view's start and scroll offsets.
 * When custom colors are on, lines whose time span lies inside the section set by setSectionRange
 * take the custom played or unplayed color instead of the base color.
 */
package com.zaltatro.shortvideoapp.module.fromting;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.EventLyricView;
import com.zaltatro.framework.lyric3.cell.CellHighlighter;
import com.zaltatro.framework.lyric3.cell.LyricCell;

public class SvLyricView extends EventLyricView {

    // 额外的选中状态，映射到歌词选中状态处
    protected CellHighlighter extraCellRect;

    public SvLyricView(Context context) {
        this(context, null);
    }

    public SvLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvLyricView(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        // Replaces the base highlighter and creates the extra one right after the base
        // constructor, so both exist before any draw.
        rebuildCells();
    }

    private void rebuildCells() {
        cellHighlighter = new SvLyricCell();
        extraCellRect = new SvLyricCell();
    }

    /**
     * 额外的选中区域是否需要绘制
     */
    public boolean scrollToCurrentCell() {
        // True only when the extra band exists, has positive height and is flagged visible;
        // drawCellRect draws nothing otherwise.
        return extraCellRect != null && extraCellRect.getHeight() > 0 && extraCellRect.visible;
    }

    /**
     * 设置extra选中区间
     *
     * @param startPosition 起始位置
     * @param endPosition   结束位置
     * @param color         颜色
     */
    public void setExtraCellRange(float startPosition, float endPosition, int color) {
        // The color is applied first, then the two positions are handed to the highlighter
        // unchanged.
        extraCellRect.setColor(color);
        extraCellRect.setRange(startPosition, endPosition);
    }

    /**
     * 返回选中区域在控件中的位置
     */
    public float getExtraCellRectLocationInView() {
        // Converts from content coordinates to view coordinates. For example, a start Y of 300
        // with a start offset of 40 and a scroll of 200 gives 140.
        return (this.extraCellRect.getStartY() + startOffset - scrollOffset);
    }

    /**
     * 返回选中区域的高度
     */
    public float getExtraCellRectHeight() {
        return extraCellRect.getHeight();
    }

    /**
     * 绘制额外的歌词选中区域
     */
    private void drawCellRect(Canvas canvas) {
        if (scrollToCurrentCell()) {
            float startY = (this.extraCellRect.getStartY() + startOffset - scrollOffset);
            // Drawn across the padded content width using the view's shared paint.
            extraCellRect.drawCell(canvas, getPaddingLeft(), startY, getWidth() - getPaddingLeft() - getPaddingRight(), paint);
        }
    }

    @Override
    protected void drawLyric(Canvas canvas) {
        // 先画选中区域，再画歌词
        drawCellRect(canvas);
        super.drawLyric(canvas);
    }

    /*
     * 是否扩展色彩
     */
    private boolean customColor;

    @Override
    protected boolean shouldUseCustomColors() {
        // Read by the three color overrides below. It defaults to false, so the base colors apply
        // until it is set.
        return customColor;
    }

    public void setCustomColor(boolean customColor) {
        this.customColor = customColor;
    }

    /*
     * 未播放颜色
     */
    private int customUnPlayColor;
    /*
     * 高亮颜色
     */
    private int customPlayedColor;

    public int getCustomUnPlayColor() {
        return customUnPlayColor;
    }

    public void setCustomUnPlayColor(int customUnPlayColor) {
        this.customUnPlayColor = customUnPlayColor;
    }

    public int getCustomPlayedColor() {
        return customPlayedColor;
    }

    public void setCustomPlayedColor(int customPlayedColor) {
        this.customPlayedColor = customPlayedColor;
    }

    // 需要高亮的歌曲区间
    private int sectionStart;
    private int sectionEnd;

    public void setSectionRange(int startTime, int endTime) {
        this.sectionStart = startTime;
        this.sectionEnd = endTime;
        // Times are stored as given, and the view is redrawn so line colors are worked out again.
        invalidateView();
    }

    @Override
    protected int getPlayedColor(LyricCell item) {
        if (shouldUseCustomColors()) {
            LyricCell startCell = getCellViewAtTime(sectionStart);
            LyricCell endCell = getCellViewAtTime(sectionEnd);
            if (startCell != null && endCell != null && startCell.getBeginTime() <= item.getBeginTime() && item.getEndTime() <= endCell.getEndTime()) {
                return customPlayedColor;
            }
        }
        return super.getPlayedColor(item);
    }

    @Override
    protected int getPlayFrontColor(LyricCell item) {
        if (shouldUseCustomColors()) {
            // Same inclusion test as getPlayedColor, applied to the front color of a line.
            LyricCell startCell = getCellViewAtTime(sectionStart);
            LyricCell endCell = getCellViewAtTime(sectionEnd);
            if (startCell != null && endCell != null && startCell.getBeginTime() <= item.getBeginTime() && item.getEndTime() <= endCell.getEndTime()) {
                return customPlayedColor;
            }
        }
        return super.getPlayFrontColor(item);
    }

    @Override
    protected int getNotPlayColor(LyricCell item) {
        if (shouldUseCustomColors()) {
            LyricCell startCell = getCellViewAtTime(sectionStart);
            // Here, a section time that resolves to no cell falls back to the first or last cell.
            // A section running past the lyrics therefore still colors the unplayed lines up to
            // that edge, while the played colors need both ends to resolve.
            if (null == startCell) {
                startCell = getCellView(0);
            }
            LyricCell endCell = getCellViewAtTime(sectionEnd);
            if (null == endCell) {
                endCell = getCellView(getCellViewCount() - 1);
            }
            if (startCell != null && endCell != null && startCell.getBeginTime() <= item.getBeginTime() && item.getEndTime() <= endCell.getEndTime()) {
                return customUnPlayColor;
            }
        }
        return super.getNotPlayColor(item);
    }
}
