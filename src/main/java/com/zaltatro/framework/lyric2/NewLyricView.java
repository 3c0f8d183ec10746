package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricDisplay;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric2.render.cell.LyricCell;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base of the scrolling lyric views. It owns the pen and colors, the playback time, the vertical
 * scroll of the rows (scrollOffset, a zero or negative pixel offset of the content, animated by
 * scroller) and the touch sliding; a subclass keeps the rows, their cells and offsets, and draws
 * through CellRenderer. LyricManager drives it as a LyricDisplay (setLyricData, syncPlayTime).
 */
public abstract class NewLyricView extends View implements LyricDisplay, LyricRenderer {

    /** Told when new lyric data is set on the view. */
    public interface LyricDataLoadListener {
        void onLyricDataLoaded(LyricData lyricData);
    }

    /** Guards the subclass's row count and heights. */
    protected final Object rowLock = new Object();
    /** Height of all rows together, in pixels (kept by the subclass). */
    protected int totalHeight = 0;
    /** The scroll offset when a touch slide started. */
    protected int scrollStart = 0;
    /** Zero or negative pixel offset of the rows; the playing row is reached at getPlayedOffset(). */
    protected int scrollOffset = 0;
    protected Scroller scroller;
    /** Playback time in ms. */
    protected long playTime = 0L;
    protected int screenWidth;
    /** True once the view has a non-empty size. */
    protected boolean hasSurface = false;
    /** Space between the wrapped lines of one row. */
    protected float cellRowMargin = 0f;
    /** Line height as a multiple of the font height. */
    protected float lineSpacingRate = 1.2f;

    private final Paint mPaint;
    private int surWidth;
    private int surHeight;
    private int surLyricBg = Color.TRANSPARENT;
    private int cellMargin = 20;
    private int playedColor = Color.YELLOW;
    private int notPlayColor = Color.WHITE;
    private int normalFadeModeColor = 0x99FFFFFF;
    private boolean centerOffsetEnabled = false;
    private boolean supportHover = true;

    private boolean touching = false;
    private boolean sliding = false;
    private float touchDownY;
    private final int touchSlop;

    private final Runnable backToPlayingRow = new Runnable() {
        @Override
        public void run() {
            if (!touching) {
                sliding = false;
                scrollToPlayingRow();
                invalidate();
            }
        }
    };

    public NewLyricView(Context context) {
        this(context, null);
    }

    public NewLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(40f);
        mPaint.setColor(notPlayColor);
        scroller = new Scroller(context, new DecelerateInterpolator());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    // ------------------------------------------------------------------ what a subclass provides

    /** Play time of the row at the centre, while the user slides. */
    protected abstract long getCenterCellPlayTime();

    /** Whether the rows can be slid by touch. */
    protected abstract boolean canSlide();

    protected abstract void drawEmptyMessage(Canvas canvas);

    /** Draws the rows (the view's background is already drawn). */
    protected abstract void onDrawLyric(Canvas canvas);

    /** Offset that brings the playing row to the centre row. */
    protected abstract int getPlayedOffset();

    /** Offset of the centre row below the top of the rows (zero or negative). */
    protected abstract int getCenterOffset();

    protected abstract boolean isFooterTouched(MotionEvent e);

    protected abstract boolean isHeaderTouched(MotionEvent e);

    /** Works out the played and centre offsets for the current time; false when none fits yet. */
    protected abstract boolean updateOffsets();

    /** Scrolls (animated) to the playing row. */
    protected abstract void scrollToPlayingRow();

    protected abstract boolean isOriginLanguage();

    public abstract long getCenterTime();

    public abstract int getScrollTimeNoticeDelay();

    public abstract void setScrollTimeNoticeDelay(int delay);

    public abstract void setTextBorder(boolean textBorder);

    public abstract boolean isTextBorder();

    public abstract int getTextBorderColor();

    public abstract void setTextBorderColor(int textBorderColor);

    public abstract void setFooterMessage(FooterMessage message);

    public abstract void setFooterMessageVisible(boolean visible);

    public abstract void setHeaderMessage(HeaderMessage message);

    public abstract void setHeaderMessageVisible(boolean visible);

    public abstract LyricCell getCell(int pos);

    public abstract LyricCell getCachedCell(int position);

    public abstract void cacheCell(int position, LyricCell cell);

    public abstract void clearCellCache();

    public abstract boolean supportsScroll();

    public abstract void setLyricType(int type);

    public abstract int getLyricType();

    public abstract void setOnLyricDataLoadListener(LyricDataLoadListener listener);

    public abstract void setFullScreen(boolean full);

    public abstract void setLanguage(Language lan);

    public abstract Language getLanguage();

    public abstract List<Language> getCanUseType();

    /** Called after a cell is drawn. */
    public abstract void drawCell(Canvas canvas, long cellBeginTime, long cellEndTime, int rowIndex, float x, float y, boolean isPlayingCell);

    /** Called after a line of row text is drawn at (x, y baseline). */
    public abstract void drawRowText(Canvas canvas, String drawText, long cellBeginTime, long cellEndTime, int rowIndex, float x, float y, boolean isPlayingCell);

    /** Called after a line is drawn, with its baseline, height, width and character count. */
    public abstract void drawLine(Canvas canvas, long cellBeginTime, long cellEndTime, float baseY, float cellLineHeight, float currentWidth, int textNum);

    public abstract boolean isFadeMode();

    public abstract void setIsFadeMode(boolean isFadeMode);

    public abstract boolean isTouchFadeMode();

    public abstract boolean isNormalFadeMode();

    public abstract void setIsTouchFadeMode(boolean isTouchFadeMode);

    public abstract void setNormalFadeMode(boolean isNormalFadeMode);

    public abstract int getRowCount();

    public abstract void setRowCount(int rowCount);

    public abstract String getCurrentLyrics();

    public abstract void setDefaultMsg(String msg);

    public abstract int getCutEndTime();

    public abstract int getCutStartTime();

    public abstract void setShadowColor(int colorRes);

    public abstract void setSlideLyricRowMargin(int margin);

    public abstract void setFrontColor(int color);

    public abstract void setTextSize(int textSize);

    public abstract float getCellRowMargin();

    public abstract void setCellRowMargin(float cellRowMargin);

    public abstract int getLocationHeight();

    public abstract boolean isNeedLargeCurLyric();

    public abstract void setCurLyricLarge(boolean isNeedLargeCurLyric);

    public abstract boolean isRowEndTimeUseBeginAddDelay();

    public abstract void setRowEndTimeUseBeginAddDelay(boolean rowEndTimeUseBeginAddDelay);

    public abstract boolean isShowDynamicLyricSecondRow();

    public abstract void setIsShowDynamicLyricSecondRow(boolean show);

    public abstract boolean isShowDynamicLyricFirstRow();

    public abstract void setIsShowDynamicLyricFirstRow(boolean show);

    public abstract boolean isPlayedLyricShowPlayedColor();

    public abstract void setPlayedLyricShowPlayedColor(boolean playedLyricShowPlayedColor);

    public abstract int getHeadImgToTextPadding();

    public abstract void setHeadImgToTextPadding(int headImgToTextPadding);

    public abstract void setIsOpenHover(boolean isOpenHover);

    public abstract int getHoverColor();

    public abstract void setHoverColor(int hoverColor);

    public abstract boolean canHover();

    public abstract void setMaxRows(int maxRows);

    public abstract int getMaxRows();

    public abstract void setDefaultMsgColor(int color);

    public abstract boolean isNeedKrcRender();

    public abstract boolean isPlayLyricBgHighlight();

    public abstract void setNeedKrcRender(boolean isNeedKrcRender);

    public abstract void setPlayLyricBgHighlight(boolean isPlayLyricBgHighlight);

    public abstract boolean isPlayingCellFontBig();

    public abstract void setIsPlayingCellFontBig(boolean isPlayingCellFontBig);

    public abstract boolean isDismissPlayedLyric();

    public abstract void setIsDismissPlayedLyric(boolean isDismissPlayedLyric);

    // ------------------------------------------------------------------ shared state

    public Paint getPaint() {
        return mPaint;
    }

    public int getSurWidth() {
        return surWidth;
    }

    public int getSurHeight() {
        return surHeight;
    }

    /** Background color painted behind the rows (transparent by default). */
    public void setSurLyricBg(int color) {
        this.surLyricBg = color;
        invalidate();
    }

    /** Space between two rows, in pixels. */
    public void setCellMargin(int cellMargin) {
        this.cellMargin = cellMargin;
    }

    public int getCellMargin() {
        return cellMargin;
    }

    public void setTextSize(float textSize) {
        mPaint.setTextSize(textSize);
        clearCellCache();
        invalidate();
    }

    public float getLineSpacingRate() {
        return lineSpacingRate;
    }

    public void setLineSpacingRate(float lineSpacingRate) {
        this.lineSpacingRate = lineSpacingRate;
        clearCellCache();
    }

    /** Color of the sung part of the playing row (and of played rows when shown so). */
    public void setPlayedColor(int color) {
        this.playedColor = color;
        invalidate();
    }

    public int getPlayedColor() {
        return playedColor;
    }

    public void setNotPlayColor(int color) {
        this.notPlayColor = color;
        invalidate();
    }

    public int getNotPlayColor() {
        return notPlayColor;
    }

    /** Color of the rows other than the playing one in the normal fade mode. */
    public void setNormalFadeModeColor(int color) {
        this.normalFadeModeColor = color;
        invalidate();
    }

    public int getNormalFadeModeColor() {
        return normalFadeModeColor;
    }

    /** When on, the subclass's own centre offset is used instead of the renderer's. */
    public void setCenterOffsetEnabled(boolean enabled) {
        this.centerOffsetEnabled = enabled;
    }

    public boolean isCenterOffsetEnabled() {
        return centerOffsetEnabled;
    }

    public void setSupportHover(boolean supportHover) {
        this.supportHover = supportHover;
    }

    public boolean isSupportHover() {
        return supportHover;
    }

    public long getPlayTime() {
        return playTime;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /** True while the user is sliding the rows (the playing row is not followed). */
    public boolean isSliding() {
        return sliding;
    }

    @Override
    public boolean isNormalDrawMode() {
        return !isNormalFadeMode();
    }

    // ------------------------------------------------------------------ playback

    /** Moves to the playback time: the playing row is followed unless the user is sliding. */
    @Override
    public void syncPlayTime(long currentPlayTime) {
        this.playTime = currentPlayTime;
        if (updateOffsets() && !touching && !sliding) {
            scrollToPlayingRow();
        }
        postInvalidate();
    }

    /** Same as syncPlayTime. */
    public void setPlayTime(long time) {
        syncPlayTime(time);
    }

    // ------------------------------------------------------------------ scrolling

    /** Scrolls to the offset with the default animation. */
    public void scrollTo(int offset) {
        scrollTo(offset, 300);
    }

    /**
     * Scrolls the rows to the offset over duration ms (0 or less jumps). The view's own scroll
     * position is not used by a lyric view, so this form stands for the row offset.
     */
    @Override
    public void scrollTo(int offset, int duration) {
        if (scroller == null) {
            return;
        }
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (duration <= 0) {
            scrollOffset = offset;
            postInvalidate();
            return;
        }
        scroller.startScroll(0, scrollOffset, 0, offset - scrollOffset, duration);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            postInvalidate();
        }
    }

    private int clampOffset(int offset) {
        int min = Math.min(0, -(totalHeight - Math.max(1, surHeight / 2)));
        return Math.max(min, Math.min(0, offset));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                touchDownY = event.getY();
                scrollStart = scrollOffset;
                removeCallbacks(backToPlayingRow);
                if (scroller != null && !scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - touchDownY;
                if (canSlide() && (sliding || Math.abs(dy) > touchSlop)) {
                    sliding = true;
                    scrollOffset = clampOffset(scrollStart + (int) dy);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (sliding) {
                    postDelayed(backToPlayingRow, Math.max(0, getScrollTimeNoticeDelay()));
                } else {
                    // A tap (on the rows, the header or the footer) is a click of the view.
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (sliding) {
                    postDelayed(backToPlayingRow, Math.max(0, getScrollTimeNoticeDelay()));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // ------------------------------------------------------------------ size and drawing

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        onSizeChanged(w, h);
    }

    /** The view got its size: cells are laid out again for the new width. */
    protected void onSizeChanged(int w, int h) {
        surWidth = w;
        surHeight = h;
        hasSurface = w > 0 && h > 0;
        clearCellCache();
    }

    /**
     * Lays out ahead the cells that the next frames need: the rows down to two screens below the
     * current scroll position, so scrolling on finds them cached.
     */
    protected void prepareCells() {
        int rows = getRowCount();
        int limit = Math.max(getHeight(), 1) * 2 - (scrollOffset - getCenterOffset());
        int y = 0;
        for (int i = 0; i < rows && y <= limit; i++) {
            LyricCell cell = getCell(i);
            if (cell == null) {
                break;
            }
            y += cell.getHeight() + getCellMargin();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (surLyricBg != Color.TRANSPARENT) {
            canvas.drawColor(surLyricBg);
        }
        onDrawLyric(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(backToPlayingRow);
        super.onDetachedFromWindow();
    }

    /**
     * Draws the rows of a NewLyricView: each cell's lines centred, the playing row filled with the
     * played color as it is sung, other rows in the not-played (or fade) color, and the header
     * and footer messages around them. It remembers the last view it drew, whose play time and
     * centre row it reports.
     */
    public static class CellRenderer {
        private static final CellRenderer INSTANCE = new CellRenderer();

        private WeakReference<NewLyricView> lastView = new WeakReference<NewLyricView>(null);
        private long playTime;
        private int centerRow;
        private int rowHeight;
        private float contentTop;
        private float contentBottom;

        public static CellRenderer getInstance() {
            return INSTANCE;
        }

        public long getPlayTime() {
            return playTime;
        }

        /** How many rows sit above the playing row when it is at the centre. */
        public int getCenterRow() {
            return centerRow;
        }

        /** The offset that puts the centre row at the view's centre (zero or negative). */
        public int getCenterOffsetValue() {
            return -centerRow * rowHeight;
        }

        private void measure(NewLyricView view) {
            Paint paint = view.getPaint();
            Paint.FontMetrics fm = paint.getFontMetrics();
            rowHeight = (int) Math.ceil((fm.descent - fm.ascent) * view.getLineSpacingRate()) + view.getCellMargin();
            int height = view.getHeight();
            int maxRows = view.getMaxRows();
            if (rowHeight <= 0 || (maxRows > 0 && maxRows <= 2)) {
                centerRow = 0;
            } else {
                int visible = Math.max(1, height / rowHeight);
                centerRow = (visible - 1) / 2;
            }
        }

        /**
         * Draws every row that falls inside the view. When onlyPlaying is true, only the playing
         * row is drawn.
         */
        public void drawLyric(NewLyricView view, Canvas canvas, boolean onlyPlaying) {
            lastView = new WeakReference<NewLyricView>(view);
            playTime = view.getPlayTime();
            measure(view);
            Paint paint = view.getPaint();
            Paint.FontMetrics fm = paint.getFontMetrics();
            int width = view.getWidth();
            int height = view.getHeight();

            float top = view.getScrollOffset() - view.getCenterOffset();
            contentTop = top;
            float y = top;
            int rows = view.getRowCount();
            int originalColor = paint.getColor();
            for (int i = 0; i < rows; i++) {
                LyricCell cell = view.getCell(i);
                if (cell == null) {
                    break;
                }
                float cellTop = y;
                y += cell.getHeight() + view.getCellMargin();
                if (cellTop > height) {
                    break;
                }
                if (y < 0) {
                    continue;
                }
                boolean isPlaying = playTime >= cell.getBeginTime() && playTime < cell.getEndTime();
                if (onlyPlaying && !isPlaying) {
                    continue;
                }
                boolean played = playTime >= cell.getEndTime();
                if (played && view.isDismissPlayedLyric()) {
                    continue;
                }
                drawCell(view, canvas, paint, fm, cell, cellTop, width, isPlaying, played);
                view.drawCell(canvas, cell.getBeginTime(), cell.getEndTime(), i, 0, cellTop, isPlaying);
            }
            contentBottom = y;
            paint.setColor(originalColor);
            paint.setAlpha(255);
        }

        private void drawCell(NewLyricView view, Canvas canvas, Paint paint, Paint.FontMetrics fm, LyricCell cell,
                              float cellTop, int width, boolean isPlaying, boolean played) {
            float lineHeight = cell.getLineHeight();
            float baselineInLine = (lineHeight - (fm.descent - fm.ascent)) / 2f - fm.ascent;
            float sung = isPlaying && view.isNeedKrcRender() ? cell.getSungLength(view.getPlayTime()) : 0f;
            int baseColor;
            if (isPlaying) {
                baseColor = view.getNotPlayColor();
            } else if (played && view.isPlayedLyricShowPlayedColor()) {
                baseColor = view.getPlayedColor();
            } else if (view.isNormalFadeMode()) {
                baseColor = view.getNormalFadeModeColor();
            } else {
                baseColor = view.getNotPlayColor();
            }
            String[] lines = cell.getLines();
            float lineY = cellTop;
            int charsBefore = 0;
            for (int l = 0; l < lines.length; l++) {
                String line = lines[l];
                float lineWidth = cell.getLineWidth(l);
                float x = (width - lineWidth) / 2f;
                float baseY = lineY + baselineInLine;
                paint.setShader(null);
                paint.setColor(baseColor);
                canvas.drawText(line, x, baseY, paint);
                if (isPlaying && sung > charsBefore && line.length() > 0) {
                    float sungInLine = Math.min(line.length(), sung - charsBefore);
                    int whole = (int) sungInLine;
                    float sungWidth = paint.measureText(line, 0, whole);
                    if (whole < line.length()) {
                        float next = paint.measureText(line, whole, whole + 1);
                        sungWidth += next * (sungInLine - whole);
                    }
                    canvas.save();
                    canvas.clipRect(x, lineY, x + sungWidth, lineY + lineHeight);
                    paint.setColor(view.getPlayedColor());
                    canvas.drawText(line, x, baseY, paint);
                    canvas.restore();
                } else if (isPlaying && !view.isNeedKrcRender()) {
                    paint.setColor(view.getPlayedColor());
                    canvas.drawText(line, x, baseY, paint);
                }
                view.drawRowText(canvas, line, cell.getBeginTime(), cell.getEndTime(), cell.getRowIndex(), x, baseY, isPlaying);
                view.drawLine(canvas, cell.getBeginTime(), cell.getEndTime(), baseY, lineHeight, lineWidth, line.length());
                charsBefore += line.length();
                lineY += lineHeight + cell.getRowMargin();
            }
            for (String second : cell.getSecondLines()) {
                float secondWidth = paint.measureText(second);
                float x = (width - secondWidth) / 2f;
                paint.setColor(isPlaying ? view.getPlayedColor() : baseColor);
                canvas.drawText(second, x, lineY + baselineInLine, paint);
                lineY += lineHeight + cell.getRowMargin();
            }
        }

        /** Draws the footer below the last drawn row; rect gets the area it covers. */
        public void drawFooter(Canvas canvas, FooterMessage message, RectF rect) {
            NewLyricView view = lastView.get();
            if (view == null || message == null || message.getText() == null) {
                if (rect != null) {
                    rect.setEmpty();
                }
                return;
            }
            drawMessage(view, canvas, message.getText(), message.getColor(), message.getTextSize(), contentBottom, rect);
        }

        /** Draws the header above the first row; rect gets the area it covers. */
        public void drawHeader(Canvas canvas, HeaderMessage message, RectF rect) {
            NewLyricView view = lastView.get();
            if (view == null || message == null || message.getText() == null) {
                if (rect != null) {
                    rect.setEmpty();
                }
                return;
            }
            Paint paint = view.getPaint();
            float size = message.getTextSize() > 0 ? message.getTextSize() : paint.getTextSize();
            float top = contentTop - size * view.getLineSpacingRate() - view.getCellMargin();
            drawMessage(view, canvas, message.getText(), message.getColor(), message.getTextSize(), top, rect);
        }

        private void drawMessage(NewLyricView view, Canvas canvas, String text, int color, float textSize,
                                 float top, RectF rect) {
            Paint paint = view.getPaint();
            float oldSize = paint.getTextSize();
            int oldColor = paint.getColor();
            if (textSize > 0) {
                paint.setTextSize(textSize);
            }
            paint.setShader(null);
            paint.setColor(color != 0 ? color : view.getNotPlayColor());
            Paint.FontMetrics fm = paint.getFontMetrics();
            float textWidth = paint.measureText(text);
            float x = (view.getWidth() - textWidth) / 2f;
            float height = fm.descent - fm.ascent;
            canvas.drawText(text, x, top - fm.ascent, paint);
            if (rect != null) {
                rect.set(x, top, x + textWidth, top + height);
            }
            paint.setTextSize(oldSize);
            paint.setColor(oldColor);
        }
    }
}
