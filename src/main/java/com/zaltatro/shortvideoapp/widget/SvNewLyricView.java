/*
 * Shows lyric data as a scrolling list of rows, handing the actual painting and the current play
 * time to the CellRenderer singleton. setLyricData and the size, text-size, margin and language
 * setters all go through initRows, which clears the cell cache, reads the row count from the
 * data's row begin times and arms a one-shot scroll to the playing row. Each draw hands the canvas
 * to the renderer, adds the header and footer when visible, and then calls prepareCells.
 * updateOffsets walks the cells to find the scroll offsets of the playing row and the center row
 * and the total content height. Separate locks guard the data swap (lyricDataLock), row and offset
 * work (the inherited rowLock) and the cell cache (cellLock).
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricDefaults;
import com.zaltatro.framework.lyric.log.Logger;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric2.FooterMessage;
import com.zaltatro.framework.lyric2.HeaderMessage;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.framework.lyric2.render.cell.FontUtil;
import com.zaltatro.framework.lyric2.render.cell.LyricCell;

import java.util.ArrayList;
import java.util.List;

public class SvNewLyricView extends NewLyricView {

    /**
     * Number of lyric rows. initRows sets it to the begin-time array length minus one, and
     * canSlide and updateOffsets use it as their bound.
     */
    private int rowCount = 0;
    private NewLyricView.LyricDataLoadListener lyricDataLoadListener;
    /**
     * Set by every initRows and cleared by updateOffsets after its single automatic scroll to the
     * playing row.
     */
    private boolean needScrollToPlaying = false;
    private boolean fullScreen = true;
    /**
     * A value of -1 or any other non-positive value means no cap; onMeasure limits the height only
     * when this is above zero.
     */
    private int maxRows = -1;
    private int lyricType = 1;
    private int defaultMsgColor = Color.WHITE;//默认文字颜色

    private int hoverColor = Color.RED;

    public int shadowColor = Color.RED;

    private boolean isOpenHover = false;
    private boolean isFadeMode = true;

    private boolean isTouchFadeMode = false;//滑动字体渐变
    private boolean isNormalFadeMode = false;//正常播放字体渐变
    public boolean isOpenOffset = false;
    private boolean isNeedLargeCurLyric = false;//当句放大
    private boolean rowEndTimeUseBeginAddDelay = false;
    private boolean isShowDynamicLyricSecondRow = false;
    private boolean isShowDynamicLyricFirstRow = false;
    private boolean isDismissPlayedLyric = false;//播放过的歌词是否消失显示
    private boolean playedLyricShowPlayedColor = false;//播放过的歌词显示突出颜色
    private boolean isNeedKrcRender = true;//是否开始书写渲染
    private boolean isPlayLyricBgHighlight = false;//播放歌词背景是否高亮
    private int headImgToTextPadding = 10;
    private boolean isPlayingCellFontBig = false;//当前句字体是否变大
    /**
     * Uses -1 as "not yet measured". getLocationHeight fills it from the window position on its
     * first call and returns the stored value after that.
     */
    private int locationHeight = -1;
    private int cutStartTime = 0;//裁切开始时间
    /**
     * Integer.MAX_VALUE leaves the end of the lyric uncut.
     */
    private int cutEndTime = Integer.MAX_VALUE;//裁切结束时间
    private int scrollTimeNoticeDelay = 3000;//滚动回调定位时间延迟
    /**
     * Cells are built for this language, so changing it through setLanguage rebuilds the rows.
     */
    private Language language = Language.Transliteration;
    private final Object lyricDataLock = new Object();
    /**
     * Reset by initRows so that the next draw logs the lyric data once.
     */
    private boolean lyricLogged = false;

    /**
     * Row cells keyed by row position, always accessed under cellLock.
     */
    private SparseArray<LyricCell> cellCache = new SparseArray<LyricCell>();

    //头部和尾部消息提示
    private FooterMessage footerMessage;
    /**
     * Passed to the renderer's drawFooter and tested in isFooterTouched. It is emptied when the
     * message is removed, so the old area stops matching touches.
     */
    private RectF footerRect = new RectF(0, 0, 0, 0);
    private boolean footerVisible = true;

    private HeaderMessage headerMessage;
    private RectF headerRect = new RectF(0, 0, 0, 0);
    /**
     * Unlike the footer, the header starts hidden.
     */
    private boolean headerVisible = false;

    public LyricData lyricData;

    private boolean textBorder = false;

    private int textBorderColor = Color.parseColor("#BD212121");

    /**
     * Both are zero or negative. Each is minus the stacked height of the rows above its target
     * row, as computed by updateOffsets.
     */
    private int playedOffset = 0, centerOffset = 0;
    private final Object cellLock = new Object();

    public SvNewLyricView(Context context) {
        this(context, null);
    }

    public SvNewLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvNewLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected long getCenterCellPlayTime() {
        // The renderer owns the play time, so the center cell time and getCenterTime return the
        // same value.
        return CellRenderer.getInstance().getPlayTime();
    }

    @Override
    protected boolean canSlide() {
        Logger.debug("canSlide: " + rowCount);
        // Sliding needs at least two rows and loaded data.
        return rowCount > 1 && lyricData != null;
    }

    @Override
    public void setTextBorder(boolean textBorder) {
        this.textBorder = textBorder;
    }

    @Override
    public boolean isTextBorder() {
        return textBorder;
    }

    @Override
    public int getTextBorderColor() {
        return textBorderColor;
    }

    @Override
    public void setTextBorderColor(int textBorderColor) {
        this.textBorderColor = textBorderColor;
    }

    @Override
    public void setFooterMessage(FooterMessage message) {
        this.footerMessage = message;
        if (footerMessage == null) {
            // Without this, isFooterTouched would keep matching the rectangle of the removed
            // footer.
            footerRect.setEmpty();
        }
    }

    @Override
    public void setFooterMessageVisible(boolean visible) {
        this.footerVisible = visible;
    }

    @Override
    public void setHeaderMessage(HeaderMessage message) {
        this.headerMessage = message;
        if (headerMessage == null) {
            headerRect.setEmpty();
        }
    }

    @Override
    public void setHeaderMessageVisible(boolean visible) {
        this.headerVisible = visible;
    }

    @Override
    protected void drawEmptyMessage(Canvas canvas) {
        //清除着色器
        getPaint().setShader(null);

        // Centres the default message. For example, with w = 1080 and a message 300 px wide, x =
        // 390. With h = 200 and an ascent of 40, baseY = 120, and the descent is then subtracted
        // to get the drawing y.
        int w = getWidth();
        int h = getHeight();

        float msgWidth = getPaint().measureText(LyricDefaults.defaultMsg);
        float x = (w - msgWidth) / 2;

        float baseY = (h + FontUtil.getAscent(getPaint())) / 2.0F;
        float y = baseY - FontUtil.getDescent(getPaint());

        getPaint().setAlpha(256);
        getPaint().setColor(defaultMsgColor);
        // The message text lives in a shared static default, which setDefaultMsg can replace.
        canvas.drawText(LyricDefaults.defaultMsg, x, y, getPaint());

    }

    @Override
    protected void onDrawLyric(Canvas canvas) {
        //没有歌词
        if (getSurWidth() == 0 || lyricData == null) {
            // A surface of zero width is treated like missing data, so the placeholder is drawn
            // and nothing else.
            drawEmptyMessage(canvas);
            Logger.error("lyricData is null");
            return;
        }


        // Logs the data only once per initRows, not on every frame.
        if (!lyricLogged) {
            lyricLogged = true;
            Logger.debugObject(lyricData);
        }

        CellRenderer cellRender = CellRenderer.getInstance();
        // The rows are drawn first, so the footer and header paint on top of them.
        cellRender.drawLyric(this, canvas, false);

        if (footerVisible) {
            if (footerMessage != null) {
                cellRender.drawFooter(canvas, footerMessage, footerRect);
            }
        }

        if (headerVisible) {
            if (headerMessage != null) {
                cellRender.drawHeader(canvas, headerMessage, headerRect);
            }
        }

        // Runs after every completed lyric draw, but not on the early return for empty data.
        prepareCells();
    }

    @Override
    protected int getPlayedOffset() {
        return playedOffset;
    }

    @Override
    protected int getCenterOffset() {
        // Uses the value from updateOffsets only when center offset is enabled; otherwise the
        // renderer supplies its own value.
        if(isCenterOffsetEnabled()){
            return centerOffset;
        }
        return CellRenderer.getInstance().getCenterOffsetValue();
    }

    @Override
    protected boolean isFooterTouched(MotionEvent e) {
        // A hidden footer never takes touches, even if its rectangle is not empty.
        return footerVisible && footerRect.contains(e.getX(), e.getY());
    }

    @Override
    protected boolean isHeaderTouched(MotionEvent e) {
        return headerVisible && headerRect.contains(e.getX(), e.getY());
    }

    @Override
    public long getCenterTime() {
        return CellRenderer.getInstance().getPlayTime();
    }

    @Override
    protected boolean updateOffsets() {

        // Returns false when there is no data or when no row contains playTime. Runs entirely
        // under rowLock so initRows cannot change rowCount partway through.
        if (lyricData != null) {
            synchronized (rowLock) {
                playedOffset = 0;
                centerOffset = 0;
                // totalHeight adds each row's height plus the cell margin, except the last row,
                // which adds its height minus its bottom padding and no margin.
                totalHeight = 0;

                boolean hadCalcuPlayedOffset = false, hadCalcuCenterOffset = false;
                for (int i = 0; i < rowCount; i++) {
                    LyricCell cell = getCell(i);
                    // When there is no next cell, nextCellBeginTime becomes Long.MAX_VALUE, so the
                    // last row's range is open-ended.
                    LyricCell nextCell = getCell(i + 1);
                    // A missing cell ends the walk, leaving totalHeight and both offsets partly
                    // summed.
                    if (cell == null)
                        break;

                    long nextCellBeginTime;
                    if (nextCell == null) {
                        nextCellBeginTime = Long.MAX_VALUE;
                    } else
                        nextCellBeginTime = FontUtil.getBeginTime(nextCell);

                    //计算播放行和中心行偏移
                    if (!hadCalcuPlayedOffset || !hadCalcuCenterOffset) {
                        // If play has not reached the first row, the playing row is row 0 and
                        // playedOffset stays 0. Example: rows begin at 0, 2000 and 5000 ms, each
                        // 60 px high with a 10 px margin, and playTime is 3000. Row 0 does not
                        // match, so 70 is subtracted; row 1 matches (2000 <= 3000 < 5000), so
                        // playedOffset ends at -70.
                        if (i == 0 && playTime < FontUtil.getBeginTime(cell))
                            hadCalcuPlayedOffset = true;
                        //当前播放时间大于该行开始时间，小于下一行开始时间
                        else if (playTime >= FontUtil.getBeginTime(cell) && playTime < nextCellBeginTime) {
                            hadCalcuPlayedOffset = true;
                        }

                        //中心行
                        if (i >= CellRenderer.getInstance().getCenterRow()) {
                            hadCalcuCenterOffset = true;
                        }

                        // Each offset stops changing once its flag is set, so it only counts rows
                        // above its target.
                        if (!hadCalcuCenterOffset)
                            centerOffset -= (cell.getHeight() + getCellMargin());
                        if (!hadCalcuPlayedOffset)
                            playedOffset -= (cell.getHeight() + getCellMargin());
                    }

                    //计算总高
                    if (i == rowCount - 1)
                        //最后一个
                        totalHeight += (cell.getHeight() - cell.getBottomPadding());
                    else
                        totalHeight += cell.getHeight() + getCellMargin();


                }

                // This happens for example when rowCount is 0 or a missing cell ended the walk
                // before a row matched; totalHeight is still updated.
                if (!hadCalcuPlayedOffset) {
                    return false;
                }

                //自动滚动到当前播放的位置
                if (needScrollToPlaying) {
                    // Runs once after each initRows, jumping to the playing row using scrollTo
                    // with a second argument of 20.
                    scrollTo(playedOffset, 20);
                    needScrollToPlaying = false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void scrollToPlayingRow() {
        int scrollPosition = playedOffset;
        // Skips the scroll when already in place or while the scroller is still running, so a
        // running scroll is not cut short.
        if (scrollOffset != scrollPosition) {
            if (scroller.isFinished()) {
                Logger.debug("2 scroll to: scrollToPlayingRow");
                scrollTo(scrollPosition);
            }
        }
    }

    @Override
    protected boolean isOriginLanguage() {
        return language == Language.Origin;
    }

    @Override
    public int getScrollTimeNoticeDelay() {
        return scrollTimeNoticeDelay;
    }

    @Override
    protected void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        // Every size change drops the cached cells and re-reads the row count.
        initRows(lyricData);
    }

    @Override
    public LyricCell getCell(final int pos) {
        // Cells are resolved for the current language, which is why a language change has to
        // rebuild the rows.
        return FontUtil.getCell(this, pos, language);
    }

    @Override
    public boolean supportsScroll() {
        return true;
    }

    @Override
    public float getContentWidth() {
        return 0;
    }

    @Override
    public Paint getPen() {
        return getPaint();
    }

    @Override
    public void setLyricType(int type) {
        lyricType = type;
    }

    @Override
    public int getLyricType() {
        return lyricType;
    }

    @Override
    public void setLyricData(LyricData lyricData) {
        // Null is ignored; reset is the way to clear the data.
        if (lyricData == null)
            return;

        // The listener runs inside the lock and before initRows, so during the callback rowCount
        // and the cache still describe the previous data.
        synchronized (lyricDataLock) {
            this.lyricData = lyricData;
            this.lyricType = lyricData.getLyricType();
            if (lyricDataLoadListener != null) {
                lyricDataLoadListener.onLyricDataLoaded(lyricData);
            }
            // New data starts unscrolled.
            scrollOffset = 0;
        }

        // Called outside lyricDataLock; it takes rowLock itself.
        initRows(lyricData);
    }

    @Override
    public void setOnLyricDataLoadListener(LyricDataLoadListener listener) {
        lyricDataLoadListener = listener;
    }

    @Override
    public void setFullScreen(boolean full) {
        fullScreen = full;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (full) {
            // Only when not full screen does onMeasure apply the maxRows height cap.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        setLayoutParams(params);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The screen width is refreshed on every measure pass.
        screenWidth = wm.getDefaultDisplay().getWidth();

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The cap applies only for a non-exact height, not full screen, and maxRows > 0. Example:
        // maxRows 2 and an ascent of 40.5 give ceil(81.0) = 81, so height = min(spec size, 81).
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && !fullScreen && maxRows > 0) {
            int realHeight = (int) Math.ceil(maxRows * FontUtil.getAscent(getPaint()));
            height = Math.min(height, realHeight);
        }
        // The width is always taken directly from the spec size.
        setMeasuredDimension(width, height);
    }

    private void initRows(LyricData data) {
        // Runs under rowLock so it cannot overlap updateOffsets. The cell cache is cleared under
        // its own cellLock.
        synchronized (rowLock) {
            clearCellCache();

            lyricLogged = false;
            totalHeight = 0;
            scrollStart = 0;

            //rowBeginTime.length 为行数+1
            if (data != null) {
                long[] rowBeginTime = data.getRowBeginTimes();
                // For example, a begin-time array of 5 entries gives 4 rows, and a null array
                // gives 0 rows.
                rowCount = rowBeginTime != null ? rowBeginTime.length - 1 : 0;
            }

            // Makes the next updateOffsets that finds the playing row scroll there once.
            needScrollToPlaying = true;
        }
    }

    @Override
    public void clearCellCache() {
        // cellLock is separate from rowLock, so cache access does not wait on offset computation.
        synchronized (cellLock) {
            cellCache.clear();
        }
    }

    @Override
    public LyricCell getCachedCell(int position) {
        synchronized (cellLock) {
            return cellCache.get(position);
        }
    }

    @Override
    public void cacheCell(int position, LyricCell cell) {
        synchronized (cellLock) {
            cellCache.put(position, cell);
        }
    }

    @Override
    public LyricData getLyricData() {
        return lyricData;
    }

    @Override
    public float getRowHeight() {
        return 0;
    }

    @Override
    public void refresh() {
        // Uses postInvalidate, so it can be called from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    public void setLanguage(Language lan) {
        // Choosing the language already in use skips the rebuild and redraw.
        if (language == lan)
            return;

        language = lan;
        initRows(lyricData);
        invalidate();
    }

    @Override
    public Language getLanguage() {
        return language;
    }

    @Override
    public List<Language> getCanUseType() {
        // Origin is always listed first. Translation and Transliteration are added only when the
        // data provides them, so there are at most three entries.
        List<Language> canUseLanguage = new ArrayList<Language>(3);
        canUseLanguage.add(Language.Origin);
        if (lyricData != null) {
            if (lyricData.getTranslation() != null)
                canUseLanguage.add(Language.Translation);
            if (lyricData.getTransliteration() != null) {
                canUseLanguage.add(Language.Transliteration);
            }
        }
        return canUseLanguage;
    }

    @Override
    public void drawCell(Canvas canvas, long cellBeginTime, long cellEndTime, int rowIndex, float x, float y, boolean isPlayingCell) {

    }

    public void drawRowText(Canvas canvas, String drawText, long cellBeginTime, long cellEndTime, int rowIndex, float x, float y, boolean isPlayingCell) {

    }

    @Override
    public void drawLine(Canvas canvas, long cellBeginTime, long cellEndTime, float baseY, float cellLineHeight, float currentWidth, int textNum) {

    }

    @Override
    public void release() {

    }

    @Override
    public void reset() {
        // rowCount is left as it was, but with lyricData null onDrawLyric draws the empty message
        // and updateOffsets returns false. The header message is kept.
        synchronized (cellLock) {
            lyricData = null;
            playTime = 0L;
            footerMessage = null;
            cellCache.clear();
            postInvalidate();
        }
    }

    @Override
    public boolean isFadeMode() {
        return isFadeMode;
    }

    @Override
    public void setIsFadeMode(boolean isFadeMode) {
        this.isFadeMode = isFadeMode;
    }

    @Override
    public boolean isTouchFadeMode() {
        return isTouchFadeMode;
    }

    @Override
    public boolean isNormalFadeMode() {
        return isNormalFadeMode;
    }

    @Override
    public void setIsTouchFadeMode(boolean isTouchFadeMode) {
        this.isTouchFadeMode = isTouchFadeMode;
    }

    @Override
    public void setNormalFadeMode(boolean isNormalFadeMode) {
        this.isNormalFadeMode = isNormalFadeMode;
    }


    @Override
    public int getRowCount() {
        return rowCount;
    }


    @Override
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    @Override
    public String getCurrentLyrics() {
        return null;
    }

    @Override
    public void setDefaultMsg(String msg) {
        // This writes the static LyricDefaults.defaultMsg, so every view reading that default sees
        // the change.
        LyricDefaults.defaultMsg = msg;
    }

    @Override
    public float getTextSize() {
        return getPaint().getTextSize();
    }

    @Override
    public void setSurLyricBg(int color) {
        super.setSurLyricBg(color);
    }

    @Override
    public void setCellMargin(int cellMargin) {
        super.setCellMargin(cellMargin);
        // Changing the cell margin changes row heights, so the rows and cached cells are rebuilt.
        initRows(lyricData);
    }

    @Override
    public int getCutEndTime() {
        return cutEndTime;
    }

    @Override
    public int getCutStartTime() {
        return cutStartTime;
    }

    @Override
    public void setShadowColor(int colorRes) {
        this.shadowColor = colorRes;
    }

    @Override
    public void setSlideLyricRowMargin(int margin) {
        // Sets the same cell margin as setCellMargin but skips the row rebuild.
        super.setCellMargin(margin);
    }

    @Override
    public void setFrontColor(int color) {
        // The front color is stored as the played color.
        setPlayedColor(color);
    }

    @Override
    public void setTextSize(int textSize) {
        super.setTextSize((float) textSize);
        // A text size change clears cached cells and resets the row state.
        initRows(lyricData);
    }

    /**
     * @return the cellRowMargin
     */
    @Override
    public float getCellRowMargin() {
        return cellRowMargin;
    }
    @Override
    public void setCellRowMargin(float cellRowMargin) {
        // Rows are rebuilt only when the value actually changes.
        if (this.cellRowMargin != cellRowMargin) {
            this.cellRowMargin = cellRowMargin;
            initRows(lyricData);
        }
    }

    @Override
    public int getLocationHeight() {
        // After the first call the stored window y is returned without measuring again.
        if (this.locationHeight != -1) {
            return locationHeight;
        } else {
            int[] location = new int[2];
            getLocationInWindow(location);
            this.locationHeight = location[1];
            return this.locationHeight;
        }
    }


    @Override
    public boolean isNeedLargeCurLyric() {
        return isNeedLargeCurLyric;
    }

    @Override
    public void setCurLyricLarge(boolean isNeedLargeCurLyric) {
        this.isNeedLargeCurLyric = isNeedLargeCurLyric;
    }

    @Override
    public boolean isRowEndTimeUseBeginAddDelay() {
        return rowEndTimeUseBeginAddDelay;
    }

    @Override
    public void setRowEndTimeUseBeginAddDelay(boolean rowEndTimeUseBeginAddDelay) {
        this.rowEndTimeUseBeginAddDelay = rowEndTimeUseBeginAddDelay;
    }

    @Override
    public boolean isShowDynamicLyricSecondRow() {
        return isShowDynamicLyricSecondRow;
    }

    @Override
    public void setIsShowDynamicLyricSecondRow(boolean isShowDynamicLyricSecondRow) {
        this.isShowDynamicLyricSecondRow = isShowDynamicLyricSecondRow;
    }

    @Override
    public boolean isShowDynamicLyricFirstRow() {
        return isShowDynamicLyricFirstRow;
    }

    @Override
    public void setIsShowDynamicLyricFirstRow(boolean isShowDynamicLyricFirstRow) {
        this.isShowDynamicLyricFirstRow = isShowDynamicLyricFirstRow;
    }

    @Override
    public boolean isPlayedLyricShowPlayedColor() {
        return playedLyricShowPlayedColor;
    }

    @Override
    public void setPlayedLyricShowPlayedColor(boolean playedLyricShowPlayedColor) {
        this.playedLyricShowPlayedColor = playedLyricShowPlayedColor;
    }

    @Override
    public int getHeadImgToTextPadding() {
        return headImgToTextPadding;
    }

    @Override
    public void setHeadImgToTextPadding(int headImgToTextPadding) {
        this.headImgToTextPadding = headImgToTextPadding;
    }

    @Override
    public void setIsOpenHover(boolean isOpenHover) {
        this.isOpenHover = isOpenHover;
    }

    @Override
    public int getHoverColor() {
        return hoverColor;
    }

    @Override
    public void setHoverColor(int hoverColor) {
        this.hoverColor = hoverColor;
    }

    @Override
    public boolean canHover() {
        // Hover needs all three: the flag enabled, a surface present and hover support.
        return isOpenHover && hasSurface && isSupportHover();
    }

    @Override
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    @Override
    public int getMaxRows() {
        return maxRows;
    }

    @Override
    public void setDefaultMsgColor(int color) {
        this.defaultMsgColor = color;
    }

    @Override
    public void setScrollTimeNoticeDelay(int delay) {
        this.scrollTimeNoticeDelay = delay;
    }

    @Override
    public boolean isNeedKrcRender() {
        return isNeedKrcRender;
    }

    @Override
    public boolean isPlayLyricBgHighlight() {
        return isPlayLyricBgHighlight;
    }

    @Override
    public void setNeedKrcRender(boolean isNeedKrcRender) {
        this.isNeedKrcRender = isNeedKrcRender;
    }

    @Override
    public void setPlayLyricBgHighlight(boolean isPlayLyricBgHighlight) {
        this.isPlayLyricBgHighlight = isPlayLyricBgHighlight;
    }

    @Override
    public boolean isPlayingCellFontBig() {
        return isPlayingCellFontBig;
    }

    @Override
    public void setIsPlayingCellFontBig(boolean isPlayingCellFontBig) {
        this.isPlayingCellFontBig = isPlayingCellFontBig;
    }

    @Override
    public boolean isDismissPlayedLyric() {
        return isDismissPlayedLyric;
    }

    @Override
    public void setIsDismissPlayedLyric(boolean isDismissPlayedLyric) {
        this.isDismissPlayedLyric = isDismissPlayedLyric;
    }

}
