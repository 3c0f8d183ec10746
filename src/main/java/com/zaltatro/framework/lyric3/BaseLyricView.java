/*
 * Shows time-synced lyrics as a vertical stack of LyricCell blocks, keeps the cell for the current
 * play time in view and draws that cell enlarged. setLyricData builds one cell per lyric row in
 * rebuildCells, and onLayout gives each cell its layout and a span stacked top to bottom in
 * content coordinates. Play time arrives through syncPlayTime or updatePlayTime, which map it to a
 * cell index with findCellIndex. On each draw, onDraw derives the reading line (startOffset), the
 * visible index range and scrollOffset, then paints every visible cell at startOffset plus its
 * stacked position minus scrollOffset. Several flags (scrolling, flinging, dragging,
 * pendingScroll, flingLock) hold back auto-scroll while any of them is set, and computeScroll
 * advances the Scroller animation. Subclasses hook in through onInit, onCellsRebuilt, onTimeSeek,
 * onScrolled, onPlayTimeChange and the color and draw-mode overrides.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricDefaults;
import com.zaltatro.framework.lyric.LyricDisplay;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric2.LyricRenderer;
import com.zaltatro.framework.lyric2.render.util.FontUtil;
import com.zaltatro.framework.lyric3.cell.CellHeader;
import com.zaltatro.framework.lyric3.cell.CellHighlighter;
import com.zaltatro.framework.lyric3.cell.LyricCell;
import com.zaltatro.framework.lyric3.drawer.CellDrawer;
import com.zaltatro.framework.lyric3.provider.CellProvider;
import com.zaltatro.framework.lyric3.provider.DefaultCellProvider;
import com.zaltatro.framework.lyric3.util.DrawerMode;
import com.zaltatro.framework.lyric3.util.StartOffsetMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 歌词显示控件基类
 */
public class BaseLyricView extends View implements LyricDisplay, LyricRenderer {
    /** 绘制矩形的画笔 */
    protected Paint paint;

    /**
     * Decelerating curve shared by the Scroller and the enlargement animation of the highlighted
     * cell, so both ease out the same way.
     */
    private Interpolator interpolator;

    /** 播放歌词颜色 */
    protected int playedColor;

    /** 未播放部分歌词前景颜色 */
    protected int playFrontColor;

    /** 未播放歌词颜色 */
    protected int notPlayColor;

    /** 默认消息显示颜色 */
    protected int defaultMsgColor;

    /** 默认消息 */
    protected String defaultMsg;

    /** 歌词文字画笔 */
    protected TextPaint textPaint;

    /** 当前播放行 */
    protected int currentIndex;

    /**
     * Index of the cell under the reading line while dragging, scrolling or locked; drawLyric
     * anchors the visible range on it instead of currentIndex in those states.
     */
    protected int offsetIndex;

    /** 歌词对齐方式 */
    protected int gravity;

    /** 绘图时歌词内容开始的纵坐标位置 */
    protected float startOffset;

    /** 是自定义的，而不是自动计算的 */
    protected float customStartOffset;

    /** 滑动的距离 */
    protected float scrollOffset;

    /** 存储行内容数据的数组 */
    protected SparseArray<LyricCell> cellViews;

    /**
     * First index of the inclusive range that drawCells iterates; recomputed on every draw and
     * then narrowed by clampVisibleRange.
     */
    protected int firstVisibleIndex;

    /**
     * Last index of that inclusive range; it may point past the last cell, and drawCells skips
     * such indices because SparseArray.get returns null for them.
     */
    protected int lastVisibleIndex;

    protected int reservedValue;

    /**
     * Index of the cell drawn enlarged, or -1 when enlargement is off; setCurrentCell sets it and
     * restarts the scale animation clock.
     */
    protected int scaleBigIndex;

    /** 绘图时高亮歌词是否稍微变大 */
    protected boolean playCellBig;

    /** 歌词数据集的引用 */
    protected LyricData lyricData;

    /** 是否需要绘图操作 */
    protected boolean needRender;

    /** 滑动时是否需要渲染歌词 */
    protected boolean needRenderInTouch;

    /** 当前播放的时间 */
    protected long currentPlayTime;

    protected boolean showPlayedColor;

    /**
     * Drawing time at which the enlargement animation began; with 0, progress is measured from
     * time 0 and clamps to 1 as soon as drawing time passes SCALE_DURATION.
     */
    private long scaleStartTime;

    protected int reservedIndex;

    /** 绘图时可以使用的屏幕宽度 */
    protected int screenWidth;

    /** 绘图时可以使用的屏幕高度 */
    protected int screenHeight;

    /** 用户是否正在滑动 */
    protected boolean dragging;

    /** 滑动行号时抬起手后滑动效果 */
    protected boolean flinging;

    /** 滑动行号以后需要等待还原 */
    protected boolean pendingScroll;

    /**
     * Whether scrollToCell animates through the Scroller; read through needsScrollAnimation so
     * subclasses can decide per case.
     */
    protected boolean needScrollAnimation;

    /**
     * When set, animated scrolls last FAST_SCROLL_DURATION instead of FLING_DURATION, and a new
     * animated scroll may abort and replace one still running.
     */
    protected boolean fastScroll;

    /**
     * Reused scale transform; applyScaleMatrix rebuilds it for the enlarged cell and drawCells
     * concatenates it onto the canvas.
     */
    protected Matrix matrix;

    /**
     * Run once by computeScroll after a pending scroll has settled; it reports its cell's begin
     * time through onPlayTimeChange.
     */
    protected CellScrollTask scrollTask = new CellScrollTask();

    /** 截取范围的起始行 */
    protected int cutStartIndex;

    /** 截取范围的结束行 */
    protected int cutEndIndex;

    /**
     * Optional header drawn just above the first visible cell; it counts only while its height is
     * positive.
     */
    protected CellHeader cellHeader;

    /**
     * Draws a background rectangle for the current line, used only while it is visible and has
     * positive height.
     */
    protected CellHighlighter cellHighlighter;

    /**
     * When set, the playing cell's normal color is swapped to highLightPlayColor for the length of
     * its own draw and then put back.
     */
    protected boolean showHighLightPlayColor;

    protected int highLightPlayColor;

    /** 是否已设置歌词数据 */
    protected boolean hasLyricData;

    /**
     * When true, auto-scroll aims at the play-time line offset inside the cell instead of the
     * cell's top.
     */
    private boolean scrollToCellLine = false;

    /**
     * When true and a header exists, any offset at or below zero is replaced by minus the header
     * height so the header above cell 0 stays in view.
     */
    private boolean scrollToHead = false;

    /**
     * Read by shouldSkipCell; when true, rows that would fall below the view are skipped unless
     * the view is flinging.
     */
    private boolean breakLine = true;

    /**
     * Read once at construction from the accessibility service; when true, message and lyric
     * colors are forced to white while drawing.
     */
    private boolean highTextContrast = false;

    /** 是否正在进行滚动动画 */
    protected boolean scrolling;

    /** 歌词显示最大行数 */
    private int maxCellLine;

    /** 滚动效果/不刷新锁 */
    protected boolean flingLock;

    /** 从当前行起最多显示的歌词行数 */
    private int maxRow;

    /** 保存当前歌词文字大小 */
    protected float textSize;

    /** 第一行歌词下标 */
    protected int firstCellIndex;

    /** 最后一行歌词下标 */
    protected int lastCellIndex;

    /**
     * When true, each cell's alpha falls with its distance from the reading line; see fadeAlpha.
     */
    protected boolean fadeMode;

    /**
     * Given to every cell as its textEffect when cells are rebuilt.
     */
    protected CellProvider cellProvider;

    /**
     * Set by updatePlayTime and cleared by a delayed handler message; while it is set,
     * syncPlayTime drops incoming times.
     */
    protected boolean seekPending;

    /**
     * Told of each scroll step in onScrollDistance, before the onScrolled hook runs.
     */
    protected ScrollListener scrollListener;

    /**
     * Used only for cells whose drawerMode is CUSTOM.
     */
    protected CellDrawer cellDrawer;

    /** 文字整体的高度 */
    protected float fontHeight;

    /**
     * Selects how updateStartOffset places the reading line; the default SECOND puts it one normal
     * cell height below the top.
     */
    protected StartOffsetMode startOffsetMode;

    /**
     * Time bounds of the cut range, -1 when unset; rebuildCells turns them into cutStartIndex and
     * cutEndIndex.
     */
    protected long cutStartTime;

    protected long cutEndTime;

    /** 行间距 */
    protected float rowMargin = 0.0f;

    /** 歌词块之间的间隔 */
    protected float cellMargin = 50.0f;

    /** 当前播放歌词的放大比例 */
    private float fontScale = 1.16f;

    /** 实际使用的放大比例 */
    private float scaleRatio = 0.0f;

    /**
     * Animates scrollOffset on its y axis only; computeScroll copies getCurrY into scrollOffset
     * each frame.
     */
    protected Scroller scroller;

    /**
     * Text variant shown by the cells; anything other than Origin doubles the text part of
     * getNormalCellHeight.
     */
    protected Language language = Language.Origin;

    /**
     * Handler codes: this one clears seekPending, MSG_START_FLING calls setCurrentCell with the
     * bundled cellIndex, and MSG_RESET_FLING_FLAG clears flingLock.
     */
    public final int MSG_RESET_SEEK_FLAG = 291;

    public final int MSG_START_FLING = 292;

    public final int MSG_RESERVED_FIRST = 293;

    public final int MSG_RESET_FLING_FLAG = 294;

    public final int MSG_RESERVED_SECOND = 295;

    /** 滚动动画时长 */
    public final int FLING_DURATION = 500;

    /**
     * Length in ms of animated scrolls while fastScroll is set.
     */
    public final int FAST_SCROLL_DURATION = 60;

    /**
     * Length in ms of the enlargement animation of the highlighted cell, measured in drawing time.
     */
    public final int SCALE_DURATION = 300;

    public final String DEFAULT_MESSAGE = LyricDefaults.DEFAULT_MSG;

    /**
     * Set after the first onLayout; until then rebuildCells creates cells without layout or spans,
     * and onLayout supplies them.
     */
    private boolean hasLaidOut = false;

    /**
     * Forces onLayout to lay the cells out again; cleared after every layout pass.
     */
    private boolean needRelayout = false;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the view; it overrides dispatchMessage directly.
     */
    protected Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET_SEEK_FLAG:
                    seekPending = false;
                    break;
                case MSG_START_FLING:
                    // MSG_START_FLING carries the target index in its data bundle under the key
                    // cellIndex and restarts the enlargement animation on that cell.
                    int index = msg.getData().getInt("cellIndex");
                    setCurrentCell(index, true, false, "startFling");
                    break;
                case MSG_RESET_FLING_FLAG:
                    flingLock = false;
                    break;
            }
        }
    };

    public BaseLyricView(Context context) {
        this(context, null);
    }

    public BaseLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so initDefaults runs exactly once per instance.
     */
    public BaseLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    /**
     * Sets paints, colors, flags and helpers, and ends with onInit so subclasses can change any
     * default after the base values are in place.
     */
    private void initDefaults() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ff2312"));
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(0xFFFFFFFF);// 设置歌词文字颜色
        playFrontColor = Color.parseColor("#ff2312");
        notPlayColor = Color.parseColor("#23ddee");
        playedColor = Color.parseColor("#e3eedd");
        defaultMsgColor = 0xFFFFFFFF;
        scrolling = false;
        dragging = false;
        hasLyricData = false;
        fastScroll = false;
        playCellBig = true;
        needRender = true;
        needRenderInTouch = false;
        showPlayedColor = false;
        seekPending = false;
        needScrollAnimation = true;
        showHighLightPlayColor = false;
        pendingScroll = false;
        fadeMode = true;
        flingLock = false;
        textSize = 42;
        defaultMsg = DEFAULT_MESSAGE;
        reservedIndex = -1;
        scaleBigIndex = 0;
        cutStartIndex = -1;
        cutEndIndex = -1;
        maxRow = -1;
        maxCellLine = -1;
        firstCellIndex = -1;
        lastCellIndex = -1;
        cutStartTime = -1;
        cutEndTime = -1;
        gravity = Gravity.CENTER;// 默认为居中显示
        textPaint.setTextSize(textSize);
        // fontHeight must follow every text size change, since getNormalCellHeight and the MIDDLE
        // reading line are derived from it.
        fontHeight = FontUtil.getFontHeight(textPaint);
        cellViews = new SparseArray<LyricCell>();
        interpolator = new DecelerateInterpolator();
        // Uses the same interpolator as the enlargement animation.
        scroller = new Scroller(getContext(), interpolator);
        cellProvider = new DefaultCellProvider();
        cellHighlighter = new CellHighlighter();
        matrix = new Matrix();
        startOffsetMode = StartOffsetMode.SECOND;
        // Accessibility state is read once here; later changes to the system setting are not
        // picked up.
        highTextContrast = checkHighTextContrast(getContext());
        // The display size serves as the content width before the view is measured. If the lookup
        // throws, the width falls back to 480 and the height stays 0.
        try {
            WindowManager wm = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            screenWidth = 480;
        }
        // Called last, after every default above is set.
        onInit();
    }

    protected void onInit() {
    }

    /**
     * Looks up isHighTextContrastEnabled on the AccessibilityManager's class by reflection and
     * invokes it; a missing method, any exception or a non-Boolean result yields false, with the
     * stack trace printed.
     */
    private boolean checkHighTextContrast(Context context) {
        boolean result = false;
        AccessibilityManager am = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am != null) {
            try {
                Class<?> clazz = am.getClass();
                Method method = clazz
                        .getDeclaredMethod("isHighTextContrastEnabled");
                if (method != null) {
                    method.setAccessible(true);
                    Object obj = method.invoke(am);
                    if (obj instanceof Boolean) {
                        result = (Boolean) obj;
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Falls back to the message when there is no data or no cells; reset clears lyricData but
        // not cellViews, so after reset the message shows even though cells remain.
        super.onDraw(canvas);
        // 判断当前需要绘制内容
        if (lyricData == null || cellViews.size() <= 0) {
            // 如果没有数据,绘制加载提示信息
            drawDefaultMessage(canvas);
        } else {
            // 绘制歌词
            drawLyric(canvas);
        }
    }

    /**
     * 绘制默认信息文字
     * 
     * @param canvas
     */
    protected void drawDefaultMessage(Canvas canvas) {
        // 绘制默认消息
        if (isHighTextContrast()) {
            // In high contrast mode the stored message color itself is set to white before
            // drawing.
            defaultMsgColor = 0XFFFFFFFF;
        }
        textPaint.setColor(defaultMsgColor);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Only CENTER and LEFT draw the message; any other gravity leaves it undrawn.
        if (gravity == Gravity.CENTER) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            if (fm != null) {
                // Shifting the baseline by half of ascent plus descent centres the glyphs on the
                // view's middle; e.g. ascent -40 and descent 10 put the baseline 15 px below
                // centre.
                canvas.drawText(defaultMsg, getWidth() / 2, getHeight() / 2
                        - (fm.ascent + fm.descent) / 2, textPaint);
            }
        } else if (gravity == Gravity.LEFT) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            if (fm != null) {
                canvas.drawText(defaultMsg, getPaddingLeft(), getHeight() / 2
                        - (fm.ascent + fm.descent) / 2, textPaint);
            }
        }
    }

    /**
     * 从第一个歌词开始绘制歌词
     * 
     * @param canvas
     */
    protected void drawLyric(Canvas canvas) {
        // 1.适配歌词到中间位置
        // 2.绘制歌词背景
        // 3.滑动状态下,滑动歌词
        if (!scrolling && !flinging && !pendingScroll) {// 非滑动状态
            // At rest the reading line and the visible range are anchored on the playing cell.
            updateStartOffset();
            firstVisibleIndex = findFirstVisibleIndex(currentIndex);
            lastVisibleIndex = findLastVisibleIndex(currentIndex);
        }
        // Snaps scrollOffset to the playing cell only when no scroll state is active; see
        // canAutoScroll.
        scrollToCurrentCell();
        if (!dragging && !pendingScroll) {
            // Restarts the enlargement animation when the playing cell has changed since the last
            // draw; skipped while touch or a pending scroll holds the content.
            scaleBigIfNeed();
        }
        if (dragging || flinging || scrolling || pendingScroll || flingLock) {
            // While any scroll state is active, the cell lying under the reading line replaces
            // currentIndex as the anchor, so the visible range follows the moving content.
            offsetIndex = getCellIndexAt(0, startOffset);// 中心位置歌词row值
            firstVisibleIndex = findFirstVisibleIndex(offsetIndex);
            lastVisibleIndex = findLastVisibleIndex(offsetIndex);
        }
        // Runs after both anchoring steps so the cut range and maxRow always have the last word on
        // the range.
        clampVisibleRange();
        drawCellRect(canvas);
        drawCells(canvas);
    }

    /**
     * 限制可见范围
     */
    private void clampVisibleRange() {
        // The cut range applies only when both ends are set. maxRow then replaces lastVisibleIndex
        // outright; e.g. currentIndex 4 with maxRow 3 gives 6, whatever the cell count.
        if (cutEndIndex != -1 && cutStartIndex != -1) {
            if (firstVisibleIndex < cutStartIndex) {
                firstVisibleIndex = cutStartIndex;
            }
            if (lastVisibleIndex > cutEndIndex) {
                lastVisibleIndex = cutEndIndex;
            }
        }
        if (maxRow != -1) {
            lastVisibleIndex = currentIndex + maxRow - 1;
        }
    }

    /**
     * 按需放大当前高亮CellView
     */
    private void scaleBigIfNeed() {
        if (playCellBig) {
            // Only a change of playing cell restarts the animation, so an unchanged cell keeps its
            // current scale progress.
            if (scaleBigIndex != currentIndex) {
                setCurrentCell(currentIndex, true, false, "scaleBigIfNeed");
            }
        }
    }

    /**
     * 更新开始绘图的位置
     */
    private void updateStartOffset() {
        // FIRST puts the reading line at the top padding, SECOND one normal cell height lower,
        // MIDDLE centres one text line with half a cell margin above it, and CUSTOM uses
        // customStartOffset. E.g. height 800, fontHeight 50, cellMargin 50: MIDDLE gives 400 - 25
        // - 25 = 350.
        if (startOffsetMode == StartOffsetMode.FIRST) {
            startOffset = 0 + getLyricPaddingTop();
        } else if (startOffsetMode == StartOffsetMode.SECOND) {
            startOffset = getNormalCellHeight() + getLyricPaddingTop();
        } else if (startOffsetMode == StartOffsetMode.MIDDLE) {
            startOffset = getHeight() / 2 - fontHeight / 2 - cellMargin / 2
                    + getLyricPaddingTop();
        } else if (startOffsetMode == StartOffsetMode.CUSTOM) {
            startOffset = customStartOffset;
        }
    }

    /**
     * 设置开始的位置样式
     * 
     * @param startOffsetMode
     */
    public void setStartOffsetMode(StartOffsetMode startOffsetMode) {
        this.startOffsetMode = startOffsetMode;
        // Applied at once so the next measure or draw sees the new reading line.
        updateStartOffset();
    }

    /**
     * 绘制歌词头部
     * 
     * @param canvas
     * @param mStartY
     */
    private void drawCellHeader(Canvas canvas, float mStartY) {
        if (hasCellHeader()) {
            // The header's bottom edge sits on the given y, which is the top of the first visible
            // cell.
            cellHeader.draw(canvas, mStartY - cellHeader.getHeaderHeight(), this);
        }
    }

    /**
     * 是否有歌词头部
     * 
     * @return
     */
    private boolean hasCellHeader() {
        return cellHeader != null && cellHeader.getHeaderHeight() > 0;
    }

    private void drawCellRect(Canvas canvas) {
        // 绘制歌词背景，一般用在卡拉OK模式
        if (hasCellRect()) {
            // The rectangle top is in content coordinates and is mapped to the screen exactly as
            // the cells are, by adding startOffset and subtracting scrollOffset.
            float startY = cellHighlighter.getRectTop() + startOffset - scrollOffset;
            cellHighlighter.draw(canvas, getPaddingLeft(), startY, getWidth()
                    - getPaddingLeft() - getPaddingRight(), paint);
        }
    }

    /**
     * 绘制歌词
     * 
     * @param canvas
     */
    private void drawCells(Canvas canvas) {
        // 绘制歌词itemView
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Content y of the top of cell firstVisibleIndex. When firstVisibleIndex is 0 the call
        // asks for cells 0 to -1; no cell exists at -1 and the span is 0.
        float mStartY = getCellSpan(0, firstVisibleIndex - 1);
        drawCellHeader(canvas, startOffset + mStartY - scrollOffset);
        for (int cellIndex = firstVisibleIndex; cellIndex <= lastVisibleIndex; cellIndex++) {
            // Saved so that the scale matrix concatenated below affects only this cell; the
            // matching restore follows its drawing.
            canvas.save();
            LyricCell cellview = cellViews.get(cellIndex);
            float cellStartY;
            if (cellview != null) {
                boolean isPlayCell = cellIndex == currentIndex;
                // 由于歌词的高度可能不等，所以需要使用绝对位置
                // 先缩放，使用Matrix缩放到指定中心点

                if (scaleBigIndex == cellIndex && playCellBig) {
                    // Elapsed drawing time over SCALE_DURATION, clamped to 0..1 and then eased;
                    // e.g. 150 ms after the start gives 0.5 before easing.
                    float progress = (getDrawingTime() - scaleStartTime) * 1.0f
                            / SCALE_DURATION;
                    progress = progress >= 1.0f ? 1.0f : progress;
                    progress = progress <= 0.0f ? 0.0f : progress;
                    progress = interpolator.getInterpolation(progress);
                    // The scale pivot is the cell's vertical centre and a horizontal point
                    // matching gravity: the view centre, the left padding edge or the right
                    // padding edge.
                    if (gravity == Gravity.CENTER) {
                        applyScaleMatrix(cellview, getWidth() / 2, startOffset
                                + mStartY - scrollOffset + cellview.getHeight()
                                / 2, progress);
                    } else if (gravity == Gravity.LEFT) {
                        applyScaleMatrix(cellview, getPaddingLeft(),
                                startOffset + mStartY - scrollOffset
                                        + cellview.getHeight() / 2, progress);
                    } else if (gravity == Gravity.RIGHT) {
                        applyScaleMatrix(cellview, getWidth()
                                - getPaddingRight(), startOffset + mStartY
                                - scrollOffset + cellview.getHeight() / 2,
                                progress);
                    }
                    canvas.concat(matrix);
                }
                // Screen y of the cell top, shared by the background, text and foreground of this
                // cell.
                cellStartY = startOffset + mStartY - scrollOffset;
                if (cellview.drawBackground) {
                    drawColorRect(canvas, getPaddingLeft(), cellStartY,
                            getWidth() - getPaddingRight(), cellStartY
                                    + cellview.getHeight(), cellview.backgroundColor);
                }
                if (isPlayCell && showHighLightPlayColor) {
                    cellview.normalColor = highLightPlayColor;
                }
                // Subclass colors are written into the cell only for this draw and reset to the
                // view-wide colors afterwards.
                if (shouldUseCustomColors()) {
                    cellview.passedColor = getPlayedColor(cellview);
                    cellview.normalColor = getNotPlayColor(cellview);
                    cellview.highlightColor = getPlayFrontColor(cellview);
                }
                if (isHighTextContrast()) {
                    // 高对比度文字模式下强制使用白色
                    cellview.passedColor = 0xFFFFFFFF;
                    cellview.normalColor = 0xFFFFFFFF;
                }
                if (fadeMode) {
                    // 渐隐模式，根据Cell所处的位置设置透明度
                    cellview.alpha = fadeAlpha(mStartY - scrollOffset);
                }

                // 选择不同的绘制模式，可以根据用户自己的需求来改变绘制效果
                chooseDrawerMode(cellview);
                // The cell draws its rows using the colors, alpha and drawer mode set just above.
                drawCell(canvas, cellview, cellStartY, isPlayCell);

                if (shouldUseCustomColors()) {
                    // 复原设置的颜色
                    cellview.passedColor = playedColor;
                    cellview.normalColor = notPlayColor;
                    cellview.highlightColor = playFrontColor;
                }
                if (fadeMode) {
                    // 渐隐模式，恢复原有的透明度
                    cellview.alpha = 255;
                    // getPen returns textPaint, the paint shared by all cells, so its alpha is
                    // also put back to opaque for the cells that follow.
                    getPen().setAlpha(255);
                }
                if (isPlayCell && showHighLightPlayColor) {
                    cellview.normalColor = notPlayColor;
                }
                if (cellview.drawForeground) {
                    drawColorRect(canvas, getPaddingLeft(), cellStartY,
                            getWidth() - getPaddingRight(), cellStartY
                                    + cellview.getHeight(), cellview.foregroundColor);
                }

                canvas.restore();
                // Called after restore, so the hook draws without the enlargement transform.
                onDrawCellBackground(canvas, cellview, startOffset + mStartY
                        - scrollOffset);
                // Advances by the unscaled height, so enlargement does not push later cells down.
                mStartY += cellview.getHeight();
            }
        }
    }

    /**
     * 字体渐隐
     * 
     * @param offset
     * @return
     */
    private int fadeAlpha(float offset) {
        // Alpha falls linearly from 255 on the reading line to 0 one view height away; e.g. offset
        // 200 in an 800 px view gives 255 * 0.75 = 191.
        return (int) (255 * (1 - Math.abs(offset) / getHeight()));
    }

    /**
     * 设置歌词缩放效果
     * 
     * @param cellView
     * @param centerX
     * @param centerY
     * @param progress
     */
    private void applyScaleMatrix(LyricCell cellView, float centerX,
            float centerY, float progress) {
        float preScalex = 1;
        float preScaley = 1;
        // 放大后不能超过歌词块的高度
        scaleRatio = fontScale;
        // Caps the ratio so the scaled content still fits the cell; e.g. content 60 in a cell of
        // 66: 60 * 1.16 = 69.6 exceeds 66, so the ratio becomes 1.1.
        if (cellView.getContentHeight() * scaleRatio > cellView.getHeight()) {
            scaleRatio = cellView.getHeight() / cellView.getContentHeight();
        }
        // Interpolates from 1 to the ratio by progress; half progress with ratio 1.16 gives 1.08.
        preScalex = preScalex + (scaleRatio - 1) * progress;
        preScaley = preScaley + (scaleRatio - 1) * progress;

        // Translate the pivot to the origin, scale, and translate back: a uniform scale about
        // (centerX, centerY).
        matrix.reset();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postScale(preScalex, preScaley);
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * 绘制歌词间的颜色
     * 
     * @param canvas
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     * @param color
     */
    private void drawColorRect(Canvas canvas, float startX, float startY,
            float endX, float endY, int color) {
        // Changes the color of the shared paint, which drawCellRect also uses, so every user sets
        // its own color first.
        paint.setColor(color);
        canvas.drawRect(startX, startY, endX, endY, paint);
    }

    /**
     * 选择drawer
     */
    protected void chooseDrawerMode(LyricCell cellView) {
        // The base view always reports normal mode, and this runs before every drawCell, so CUSTOM
        // is reached only when a subclass overrides this method.
        if (isNormalDrawMode()) {
            cellView.drawerMode = DrawerMode.NORMAL;
        } else {
            cellView.drawerMode = DrawerMode.MARQUEE;
        }
    }

    /**
     * 绘制歌词方法
     * 
     * @param canvas
     * @param cellView
     * @param cellStartY
     * @param isPlayCell
     */
    protected void drawCell(Canvas canvas, LyricCell cellView, float cellStartY,
            boolean isPlayCell) {
        // Only the clipped path is chosen for MARQUEE, and only the CUSTOM path uses cellDrawer.
        switch (cellView.drawerMode) {
            case NORMAL:
                cellView.drawRows(canvas, getPaddingLeft(), getPaddingRight(),
                        cellStartY, currentPlayTime, this, isPlayCell);
                break;
            case MARQUEE:
                cellView.drawRowsClipped(canvas, getPaddingLeft(),
                        getPaddingRight(), cellStartY, currentPlayTime, this,
                        isPlayCell);
                break;
            case CUSTOM:
                cellView.drawWithDrawer(canvas, getPaddingLeft(),
                        getPaddingRight(), cellStartY, currentPlayTime, this,
                        isPlayCell, cellDrawer);
                break;
            default:
                cellView.drawRows(canvas, getPaddingLeft(), getPaddingRight(),
                        cellStartY, currentPlayTime, this, isPlayCell);
                break;
        }
    }

    /**
     * Holds the cell to report after a pending scroll; does nothing while cellView is null.
     */
    class CellScrollTask implements Runnable {
        LyricCell cellView;

        @Override
        public void run() {
            if (cellView != null) {
                onPlayTimeChange(cellView.getBeginTime(), true);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // If scroller is scrolling, continue to scroll
        if (scrolling) {
            // Advances the scroller and copies its y; the final step clears scrolling so
            // auto-scroll can resume.
            scroller.computeScrollOffset();
            float diff = scrollOffset;
            if (scroller.isFinished()) {
                scrolling = false;
                setScrollOffset(scroller.getCurrY());
            } else {
                scrolling = true;
                setScrollOffset(scroller.getCurrY());
            }
            // Listeners get old minus new offset; offset rising from 100 to 130 moves content up
            // by 30 and reports -30.
            onScrollDistance(diff - scrollOffset);
            // Keeps frames coming while animating, plus one after the scroller finishes.
            ViewCompat.postInvalidateOnAnimation(this);
        }
        // Once a pending scroll has no animation left, the scroll task runs once and pendingScroll
        // is cleared.
        if (pendingScroll && !scrolling) {
            pendingScroll = false;
            if (scrollTask != null) {
                scrollTask.run();
            }
        }
    }

    /**
     * 滚动到指定行时，以该行的开始时间调用
     * 
     * @param time
     */
    protected void onTimeSeek(long time) {

    }

    /**
     * 滑动到特定偏移位置的歌词
     * 
     * @param scrolloffset
     * @param animate
     */
    public void scrollToOffset(float scrolloffset, boolean animate) {
        // Ignored while flingLock is set. Without animation the argument becomes the new
        // scrollOffset; with animation it is handed to the scroller as a distance from the current
        // offset.
        if (flingLock) {
            return;
        }
        if (animate == false) {
            float diff = scrollOffset;
            setScrollOffset(scrolloffset);
            onScrollDistance(diff - scrollOffset);
            invalidateView();// Must invalidate even if scrollLength is zero
        } else {
            // A zero distance starts nothing; while an animation runs, a new one starts only in
            // fastScroll mode, which aborts the old one first.
            if (scrolloffset != 0.0f && (!scrolling || fastScroll)) {
                if (!scroller.isFinished()) {
                    scrolling = false;
                    scroller.abortAnimation();
                }
                scrolling = true;
                // The scroller works in ints, so fractions of a pixel are dropped from both the
                // start and the distance.
                scroller.startScroll(0, (int) scrollOffset, 0,
                        (int) scrolloffset, fastScroll ? FAST_SCROLL_DURATION
                                : FLING_DURATION);
                invalidateView();
            }
        }
    }

    /** Whether a lyric line wider than the view wraps into several rows (else it stays one row). */
    public boolean isMultiLineEnabled() {
        return true;
    }

    /** Scrolls to the cell playing at the time, animated. */
    protected void scrollToTimeWithDuration(long time, int durationMs) {
        // findCellIndex may return -1, hence the range check. durationMs only chooses animated or
        // not; the animation length comes from FLING_DURATION or FAST_SCROLL_DURATION.
        int index = findCellIndex(time);
        if (index >= 0 && index < cellViews.size()) {
            LyricCell cell = cellViews.get(index);
            if (cell != null) {
                scrollToOffset(cell.getStartPosition() - scrollOffset, durationMs > 0);
            }
        }
    }

    /**
     * Read by scrollToCell; override to decide per case whether scrolls animate.
     */
    protected boolean needsScrollAnimation() {
        return needScrollAnimation;
    }

    /**
     * 返回歌词语言类型
     * 
     * @return 如果有多种类型的就返回多种类型，如果没有只有原文则只返回一种类型的歌词
     */
    public List<Language> getCanUseType() {
        // Origin is always listed; translation and transliteration follow, in that order, when
        // lyricData has their word arrays.
        List<Language> canUseLanguage = new ArrayList<Language>(3);
        canUseLanguage.add(Language.Origin);
        if (lyricData != null) {
            if (lyricData.getTranslateWords() != null) {
                canUseLanguage.add(Language.Translation);
            }
            if (lyricData.getTransliterationWords() != null) {
                canUseLanguage.add(Language.Transliteration);
            }
        }
        return canUseLanguage;
    }

    /**
     * 设置当前使用的歌词cellView
     * 
     * @param cellIndex
     *            行号
     * @param animate
     *            是否开启动画
     * @param sys
     *            是否通过系统调用
     */
    public void setCurrentCell(int cellIndex, boolean animate, boolean sys,
            String tag) {
        // Only the enlargement state changes here. animate restarts the scale from 1 at the
        // current drawing time, otherwise it counts from time 0; sys forces a restart even for the
        // same index.
        if (playCellBig == false) {
            scaleBigIndex = -1;
        } else {
            if (sys || scaleBigIndex != cellIndex) {
                scaleBigIndex = cellIndex;
                if (animate) {
                    scaleStartTime = getDrawingTime();
                } else {
                    scaleStartTime = 0;
                }
            }
        }
    }

    /**
     * 设置绘图时歌词内容的对齐方式
     * 
     * @param align
     */
    public void setGravity(int align) {
        gravity = align;
        // Kept in step with the header so both align their text the same way.
        if (cellHeader != null) {
            cellHeader.setGravity(gravity);
        }
    }

    /**
     * 返回当前歌词的对齐方式
     * 
     * @return
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * 根据时间查找对应的歌词行下标
     * 
     * @param millisecond
     * @return
     */
    public int findCellIndex(long millisecond) {
        // Returns 0 when there are no cells or the time is at or before cell 0's begin. Otherwise
        // searches forward from currentIndex for the cell whose [begin, next begin) holds the
        // time, returns the last index once the time passes the last cell's end, then searches
        // backward; -1 if nothing matches. E.g. begins 0, 5000, 9000, currentIndex 1, time 7000:
        // returns 1 on the first step.
        int noFoundIndex = 0;
        // The start index is pulled into 0..size-1 so a stale currentIndex still gives a valid
        // search start.
        int searchIndex = (currentIndex < 0) ? 0 : currentIndex;
        searchIndex = searchIndex >= cellViews.size() ? cellViews.size() - 1
                : searchIndex;
        if (cellViews.size() == 0
                || millisecond <= cellViews.get(0).getBeginTime()) {
            // 如果查找不到比当前行还要早的行号
            return noFoundIndex;
        }
        // CellView是一个范围数据类型,,只需要判断是否在这个范围之内
        // 因此查找条件需要多判断beginTime< > nextBeinTime条件

        // search down
        for (int i = searchIndex; i < cellViews.size(); i++) {
            LyricCell cellView = cellViews.get(i);
            if (cellView != null
                    && cellView.getBeginTime() <= millisecond
                    && millisecond < cellView.getNextBeginTime()) {
                return i;
            }
        }
        // 一般上面的for循环就可以找到告诉你这个时间应该播放哪个歌词了。
        // 但为了考虑特殊条件下的情况，还是继续向下找找具体的行号
        if (millisecond >= cellViews.get(cellViews.size() - 1).getEndTime()) {
            return cellViews.size() - 1;
        }

        for (int i = searchIndex; i >= 0; i--) {
            LyricCell cellView = cellViews.get(i);
            if (cellView != null && cellView.getBeginTime() <= millisecond
                    && millisecond < cellView.getNextBeginTime()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * First cell that begins strictly before the time and whose next begin or end is not yet
     * passed. If none matches: 0 at or before the first begin, the last index at or after the last
     * end, and 0 for any other miss; -1 when there are no cells.
     */
    public int findNearestCellIndex(long currentTime) {
        int index = 0;
        if (cellViews.size() > 0) {
            boolean found = false;
            for (int i = 0; i < cellViews.size(); i++) {
                LyricCell cellView = cellViews.get(i);
                if (cellView.getBeginTime() < currentTime
                        && (currentTime <= cellView.getNextBeginTime() || currentTime <= cellView
                                .getEndTime())) {
                    index = i;
                    found = true;
                    break;
                }
            }
            if (!found) {
                if (currentTime <= cellViews.get(0).getBeginTime()) {
                    index = 0;
                }
                if (currentTime >= cellViews.get(cellViews.size() - 1)
                        .getEndTime()) {
                    index = cellViews.size() - 1;
                }
            }
        } else {
            index = -1;
        }
        return index;
    }

    /**
     * Needs an exact begin-time match with the time still before that cell's end; the fallbacks
     * are the same as in findNearestCellIndex.
     */
    public int findCellIndexByStartTime(long currentTime) {
        int index = 0;
        if (cellViews.size() > 0) {
            boolean found = false;
            for (int i = 0; i < cellViews.size(); i++) {
                LyricCell cellView = cellViews.get(i);
                if (cellView.getBeginTime() == currentTime
                        && currentTime < cellView.getEndTime()) {
                    index = i;
                    found = true;
                    break;
                }
            }
            if (!found) {
                if (currentTime <= cellViews.get(0).getBeginTime()) {
                    index = 0;
                }
                if (currentTime >= cellViews.get(cellViews.size() - 1)
                        .getEndTime()) {
                    index = cellViews.size() - 1;
                }
            }
        } else {
            index = -1;
        }
        return index;
    }

    /**
     * Passing -1 for both ends turns the cut off in clampVisibleRange.
     */
    public void setCutRange(int start, int end) {
        cutStartIndex = start;
        cutEndIndex = end;
    }

    /**
     * 获取指定行号上的CellView
     * 
     * @param cellIndex
     *            行号
     * @return
     */
    public LyricCell getCellView(int cellIndex) {
        if (cellViews != null && cellViews.size() != 0) {
            // An index with no cell gives null.
            return cellViews.get(cellIndex);
        }
        return null;
    }

    /**
     * 获取指定播放时间点上的CellView
     * 
     * @param millisecond
     * @return
     */
    public LyricCell getCellViewAtTime(long millisecond) {
        // Linear scan from cell 0 for the first cell that has begun and whose end or next begin
        // lies after the time; unlike findCellIndex it also accepts a cell whose end is still
        // ahead, so overlapping cells resolve to the earlier one.
        if (cellViews != null && cellViews.size() != 0) {
            for (int i = 0; i < cellViews.size(); i++) {
                LyricCell temp = cellViews.get(i);
                if (temp != null && temp.getBeginTime() <= millisecond) {
                    if (millisecond < temp.getEndTime()
                            || millisecond < temp.getNextBeginTime()) {
                        return temp;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 设置从当前行起最多显示的歌词行数
     * 
     * @param maxCellNum
     */
    public void setMaxRow(int maxCellNum) {
        // -1 turns the limit off; see clampVisibleRange.
        maxRow = maxCellNum;
    }

    /**
     * 查找当前正在显示的第一行
     * 
     * @param cellIndex
     * @return
     */
    protected int findFirstVisibleIndex(int cellIndex) {
        // Walks up from cellIndex, subtracting each cell's height from the space above the reading
        // line, and returns the first index reached once that space is negative; it stops before
        // 0. E.g. startOffset 150 and 100 px cells from index 5: 50 after cell 5, -50 after cell
        // 4, so it returns 3. With startOffset 0 the anchor itself is returned.
        int retindex = 0;
        float startPosition = startOffset;
        if (startOffset != 0) {
            int index = (cellIndex < 0) ? 0 : cellIndex;
            for (int i = index; i > 0; i--) {
                if (startPosition < 0) {
                    retindex = i;
                    break;
                }
                LyricCell cellView = cellViews.get(i);
                startPosition -= cellView.getHeight();
            }
        } else {
            cellIndex = (cellIndex < 0) ? 0 : cellIndex;
            retindex = cellIndex;
        }
        return retindex;
    }

    /**
     * 查找当前正在显示的最后一行
     * 
     * @param cellIndex
     * @return
     */
    protected int findLastVisibleIndex(int cellIndex) {
        // Walks down from cellIndex, adding heights to startOffset, and returns the first index
        // whose top is at or past the bottom edge, else the last cell. E.g. startOffset 150,
        // height 400, 100 px cells from 5: tops 150, 250, 350, 450 give 8.
        int retindex = cellViews.size() - 1;
        float startPosition = startOffset;
        int index = (cellIndex < 0) ? 0 : cellIndex;
        for (int i = index; i < cellViews.size(); i++) {
            if (startPosition >= getHeight()) {
                retindex = i;
                break;
            }
            LyricCell cellView = cellViews.get(i);
            startPosition += cellView.getHeight();
        }
        return retindex;
    }

    /**
     * Above the first cell's top gives 0; below every cell gives the last index, since
     * findRowIndexAt then returns -1. Only touchY is used.
     */
    public int getCellIndexAt(float touchX, float touchY) {
        int cellDataIndex;
        int noLocatedIndex = cellViews.size() - 1;
        if (touchY < startOffset - scrollOffset) {
            cellDataIndex = 0;
        } else {
            cellDataIndex = findRowIndexAt(touchX, touchY);
            if (cellDataIndex < 0) {
                cellDataIndex = noLocatedIndex;
            }
        }
        return cellDataIndex;
    }

    /**
     * 获取指定位置游标的歌词行数
     * 
     * @param touchX
     * @param touchY
     * @return
     */
    protected int findRowIndexAt(float touchX, float touchY) {
        // Rebuilds the stacked tops by summing heights instead of reading spans, and matches when
        // touchY lies in [top, top + height) on screen.
        float startPosition = 0;
        for (int i = 0; i < cellViews.size(); i++) {
            LyricCell cellView = cellViews.get(i);
            if (startOffset + startPosition - scrollOffset <= touchY
                    && touchY < cellView.getHeight() + startPosition
                            + startOffset - scrollOffset) {
                return i;
            }
            startPosition += cellView.getHeight();
        }
        return -1;
    }

    /**
     * 返回两行歌词间的距离
     * 
     * @param first
     *            起始歌词行号
     * @param last
     *            结尾歌词行号
     * @return
     */
    public float getCellSpan(int first, int last) {
        // last 0 gives cell 0's end position; otherwise last end minus first start, or 0 when
        // either index has no cell. E.g. spans 0-100, 100-220, 220-300: (0, 1) gives 220.
        float span;
        if (last == 0) {
            span = cellViews.get(0).getEndPosition();
        } else {
            LyricCell first_cellview = cellViews.get(first);
            LyricCell last_cellview = cellViews.get(last);

            if (first_cellview == null || last_cellview == null) {
                span = 0;
            } else {
                span = last_cellview.getEndPosition()
                        - first_cellview.getStartPosition();
            }
        }
        return span;
    }

    private void scrollToCurrentCell() {
        // Snaps without animation and still reports the distance; nothing happens while any scroll
        // state is active.
        if (canAutoScroll()) {
            int index = currentIndex;
            if (index < 0) {
                index = 0;
            }
            LyricCell cellView = cellViews.get(index);
            if (cellView != null) {
                float offset;
                if (scrollToCellLine) {
                    offset = cellView.getPlayLineOffset(currentPlayTime);
                } else {
                    offset = cellView.getStartPosition();
                }
                float diff = scrollOffset;
                setScrollOffset(offset);
                onScrollDistance(diff - scrollOffset);
            }
        }
    }

    /**
     * 滚动到指定行号的歌词
     * 
     * @param cellIndex
     *            行号
     */
    protected void scrollToCell(int cellIndex) {
        // The seek hook fires on every call, but the scroll happens only when the cell's delay
        // exceeds 500, so shorter cells are passed without moving.
        LyricCell cellView = cellViews.get(cellIndex);
        if (cellView != null) {
            float offset;
            if (scrollToCellLine) {
                offset = cellView.getPlayLineOffset(currentPlayTime);
            } else {
                offset = cellView.getStartPosition();
            }
            onTimeSeek(cellView.getBeginTime());
            if (cellView.getCellDelay() > 500) {
                // Passes the distance from the current offset, which matches the animated path of
                // scrollToOffset.
                scrollToOffset(offset - scrollOffset, needsScrollAnimation());
            }
        }
    }

    /**
     * 重载方法
     * 
     * @param cellIndex
     */
    protected void ensureCellVisible(int cellIndex) {
        // Entry point used by syncPlayTime; subclasses can override it to change how the playing
        // cell is brought into view.
        scrollToCell(cellIndex);
    }

    protected boolean canAutoScroll() {
        // Auto-scroll waits for every scroll state to end, so user scrolling and animations are
        // never overridden by play-time snapping.
        return !scrolling && !flinging && !pendingScroll && !flingLock
                && !dragging;
    }

    /**
     * Override to return true to freeze scrollOffset; setScrollOffset then ignores every write.
     */
    protected boolean isScrollDisabled() {
        return false;
    }

    /**
     * 设置滑动距离
     * 
     * @param offset
     */
    protected void setScrollOffset(float offset) {
        if (!isScrollDisabled()) {
            // See scrollToHead: at or above the first cell, the header height is kept in view
            // instead.
            if (scrollToHead && offset <= 0 && hasCellHeader()) {
                scrollOffset = -cellHeader.getHeaderHeight();
            } else {
                scrollOffset = offset;
            }
        }
    }

    /**
     * 设置歌词文字大小
     * 
     * @param size
     * @param init
     */
    public void applyTextSize(float size, boolean init) {
        // Does nothing for an unchanged size. With init true only the paint, font height and
        // header change; otherwise cells are rebuilt, recolored and snapped to the playing cell.
        if (textSize != size) {
            textPaint.setTextSize(size);
            fontHeight = FontUtil.getFontHeight(textPaint);
            textSize = size;
            if (cellHeader != null) {
                cellHeader.setTextSize(textSize);
            }
            if (!init) {
                rebuildCells();
                applyCellColors();
                scrollToCurrentCell();
            }
        }
    }

    /**
     * 设置字体大小
     */
    public void setTextSize(float size) {
        // Passes init true, so cells already built are not rebuilt; applyTextSize with false
        // rebuilds them.
        applyTextSize(size, true);
    }

    public void setRowMargin(float margin) {
        rowMargin = margin;
    }

    public void setCellMargin(float margin) {
        cellMargin = margin;
    }

    public float getRowMargin() {
        return rowMargin;
    }

    public float getCellMargin() {
        return cellMargin;
    }

    public void setScrollToHead(boolean scrollToHead) {
        this.scrollToHead = scrollToHead;
    }

    public void setLanguage(Language lan) {
        // An unchanged language returns early, so heights are recomputed only on a real switch.
        if (language == lan) {
            return;
        } else {
            language = lan;
        }
        // Updated first because getNormalCellHeight, used by the SECOND reading line, depends on
        // the language.
        updateStartOffset();
        if (hasLyricData && cellViews != null && cellViews.size() > 0) {
            // Each cell is re-measured in the new language and spans are restacked from 0, so
            // every top equals the previous bottom.
            float top = 0;
            for (int i = 0; i < cellViews.size(); i++) {
                LyricCell cellView = cellViews.get(i);
                if (cellView != null) {
                    cellView.language = lan;
                    cellView.recalcHeight();
                    float bottom = top + cellView.getHeight();
                    cellView.setSpan(top, bottom);
                    top = bottom;
                }
            }
            scrollToCurrentCell();
            onCellsRebuilt();
        }
    }

    protected void setCellHeight(float height) {
        if (hasLyricData && cellViews != null && cellViews.size() > 0) {
            // Gives every cell the same height and restacks spans; the running top is truncated to
            // int after each step.
            int top = 0;
            for (int i = 0; i < cellViews.size(); i++) {
                LyricCell cellView = cellViews.get(i);
                if (cellView != null) {
                    cellView.setCellHeight(height);
                    cellView.setSpan(top, top + height);
                    top = (int) (top + cellView.getHeight());
                }
            }
        }
    }

    /**
     * 设置播放时左侧歌词颜色
     * 
     * @param color
     */
    public void setPlayFrontColor(int color) {
        // Stored first so cells built later receive it through applyCellColors; cells already
        // built are updated in place.
        playFrontColor = color;
        if (hasLyricData && cellViews != null && cellViews.size() > 0) {
            for (int i = 0; i < cellViews.size(); i++) {
                LyricCell cellView = cellViews.get(i);
                if (cellView != null) {
                    cellView.highlightColor = playFrontColor;
                }
            }
        }
    }

    /**
     * 设置已播放部分的歌词颜色
     * 
     * @param color
     */
    public void setPlayedColor(int color) {
        playedColor = color;
        if (hasLyricData && cellViews != null && cellViews.size() > 0) {
            for (int i = 0; i < cellViews.size(); i++) {
                LyricCell cellView = cellViews.get(i);
                if (cellView != null) {
                    cellView.passedColor = playedColor;
                }
            }
        }
    }

    /**
     * 设置未播放部分的歌词颜色
     * 
     * @param color
     *            未播放部分的颜色
     */
    public void setNotPlayColor(int color) {
        notPlayColor = color;
        if (hasLyricData && cellViews != null && cellViews.size() > 0) {
            for (int i = 0; i < cellViews.size(); i++) {
                LyricCell cellView = cellViews.get(i);
                if (cellView != null) {
                    cellView.normalColor = notPlayColor;
                }
            }
        }
    }

    /**
     * Cells are built at once; layout and spans only when the view has been laid out, otherwise
     * onLayout supplies them. First and last cell indices then cover all cells.
     */
    private void setInternalLyricData(LyricData data) {
        lyricData = data;
        hasLyricData = true;
        // 重新设置歌词内容
        rebuildCells();
        applyCellColors();
        if (hasLaidOut) {
            onCellsRebuilt();
        }
        firstCellIndex = 0;
        lastCellIndex = cellViews.size() - 1;
    }

    /**
     * 通过歌词数据创建歌词及其布局
     */
    private void rebuildCells() {
        // Builds one cell per row of words. Translation and transliteration rows are optional and
        // may be shorter; every other row array must have at least as many rows as words.
        cellViews.clear();
        if (lyricData != null) {
            String[][] words = lyricData.getWords();
            String[][] translateWords = lyricData.getTranslateWords();
            String[][] transliterationWords = lyricData.getTransliterationWords();
            long[] durations = lyricData.getRowDelayTimes();
            long[] startTimes = lyricData.getRowBeginTimes();
            long[][] wordStartTimes = lyricData.getWordBeginTimes();
            long[][] wordDelays = lyricData.getWordDelayTimes();
            float stackedHeight = 0.0f;
            float cellMaxWidth = 0.0f;
            int cellContentWidth = getWidth() - getPaddingLeft()
                    - getPaddingRight();
            cellContentWidth = cellContentWidth < 0 ? screenWidth
                    : cellContentWidth;// view还没有measure，拿不到正确的view宽度
            // The wrap width leaves room for enlargement; e.g. 580 px of content with fontScale
            // 1.16 wraps at 500 px.
            cellMaxWidth = playCellBig ? cellContentWidth / fontScale
                    : cellContentWidth;
            for (int i = 0; i < words.length; i++) {
                String[] rowtranslateWord = null;
                String[] rowtransliterationWord = null;
                if (translateWords != null && i < translateWords.length) {
                    rowtranslateWord = translateWords[i];
                }
                if (transliterationWords != null
                        && i < transliterationWords.length) {
                    rowtransliterationWord = transliterationWords[i];
                }
                LyricCell cellView = new LyricCell(words[i],
                        rowtranslateWord, rowtransliterationWord,
                        durations[i], startTimes[i], 
                        i < words.length - 1 ? startTimes[i + 1] : Integer.MAX_VALUE,
                        wordStartTimes[i], wordDelays[i], textPaint, language);
                cellView.lineIndex = i;
                cellView.textEffect = cellProvider;
                cellView.normalDrawMode = isNormalDrawMode();
                cellViews.put(i, cellView);
                if (hasLaidOut) {
                    // Half the cell margin goes above and half below each cell; without
                    // multi-line, a width of Float.MAX_VALUE keeps each row unwrapped.
                    cellView.setLayout(cellMargin / 2, cellMargin / 2, rowMargin,
                            isMultiLineEnabled() ? cellMaxWidth : Float.MAX_VALUE, cellContentWidth, getWidth());
                    // Spans are stacked top to bottom in content coordinates. Cell 0 starts at 0,
                    // and each top equals the previous bottom.
                    float top = stackedHeight;
                    float bottom = top + cellView.getHeight();
                    cellView.setSpan(top, bottom);
                    stackedHeight = bottom;
                }
            }
            // A cut from 0 to Integer.MAX_VALUE covers the whole song and clears the cut;
            // otherwise set bounds map to indices, the start by exact begin time and the end by
            // nearest cell.
            if (cutEndTime == Integer.MAX_VALUE && cutStartTime == 0) {
                setCutRange(-1, -1);
            } else if (cutEndTime != -1 && cutStartTime != -1) {
                int startIndex = findCellIndexByStartTime(cutStartTime);
                int endIndex = findNearestCellIndex(cutEndTime);
                setCutRange(startIndex, endIndex);
            }
        }
    }

    /**
     * Re-applies the stored colors to freshly built cells through the setters.
     */
    private void applyCellColors() {
        setPlayFrontColor(playFrontColor);
        setPlayedColor(playedColor);
        setNotPlayColor(notPlayColor);
    }

    public boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 重绘view
     */
    public void invalidateView() {
        // invalidate must run on the UI thread; from other threads the request is posted instead.
        if (isOnMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * 局部重绘view
     * 
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void invalidateRect(int left, int top, int right, int bottom) {
        if (isOnMainThread()) {
            invalidate(left, top, right, bottom);
        } else {
            postInvalidate(left, top, right, bottom);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Lays cells out once after data first arrives, or again when needRelayout is set; texts
        // are refilled from lyricData first, then each cell gets margins, wrap width and a stacked
        // span.
        if ((!hasLaidOut || needRelayout) && hasLyricData
                && cellViews.size() > 0) {
            float mTop = 0.0f;
            float cellMaxWidth = 0.0f;
            float cellContentWidth = getWidth() - getPaddingLeft()
                    - getPaddingRight();
            cellContentWidth = cellContentWidth < 0 ? screenWidth
                    : cellContentWidth;// view还没有measure，拿不到正确的view宽度
            cellMaxWidth = playCellBig ? cellContentWidth / fontScale
                    : cellContentWidth;
            updateCellTexts();
            for (int i = 0; i < cellViews.size(); i++) {
                LyricCell cellView = cellViews.get(i);
                cellView.setLayout(cellMargin / 2, cellMargin / 2, rowMargin,
                        isMultiLineEnabled() ? cellMaxWidth : Float.MAX_VALUE, cellContentWidth, getWidth());
                float cellBottom = mTop + cellView.getHeight();
                cellView.setSpan(mTop, cellBottom);
                mTop = cellBottom;
            }
            onCellsRebuilt();
        }
        // Set even without data, so later data is laid out directly by rebuildCells.
        hasLaidOut = true;
        needRelayout = false;
    }

    /**
     * Refills the cells that exist from lyricData without creating new ones; indices with no cell
     * are skipped.
     */
    private void updateCellTexts() {
        if (hasLyricData && cellViews.size() > 0) {
            String[][] words = lyricData.getWords();
            String[][] translateWords = lyricData.getTranslateWords();
            String[][] transliterationWords = lyricData.getTransliterationWords();
            long[] startTimes = lyricData.getRowBeginTimes();
            long[][] wordStartTimes = lyricData.getWordBeginTimes();
            long[][] wordDelays = lyricData.getWordDelayTimes();
            for (int i = 0; i < words.length; i++) {
                LyricCell cellView = cellViews.get(i);
                if (cellView != null) {
                    String[] rowtranslateWord = null;
                    String[] rowtransliterationWord = null;
                    if (translateWords != null && i < translateWords.length) {
                        rowtranslateWord = translateWords[i];
                    }
                    if (transliterationWords != null
                            && i < transliterationWords.length) {
                        rowtransliterationWord = transliterationWords[i];
                    }
                    cellView.buildCells(words[i], rowtranslateWord,rowtransliterationWord,
                            startTimes[i], wordStartTimes[i], wordDelays[i]);
                }
            }
        }
    }

    /**
     * 重载
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Under AT_MOST with maxCellLine set, the height becomes maxCellLine normal cell heights,
        // one of them scaled by fontScale when enlargement is on, capped by the offered size. E.g.
        // 100 px cells, 5 lines, enlargement on: 400 + 116 = 516.
        if (heightMode == MeasureSpec.AT_MOST && maxCellLine > 0) {

            int autoHeight = (int) (getNormalCellHeight() * maxCellLine);
            if (isPlayCellBig()) {
                autoHeight = (int) (getNormalCellHeight() * (maxCellLine - 1) + getNormalCellHeight()
                        * fontScale);
            }

            setMeasuredDimension(getMeasuredWidth(),
                    Math.min(autoHeight, heightSize));
        }
    }

    public void setCellHeader(CellHeader cellHeader) {
        this.cellHeader = cellHeader;
    }

    /**
     * 通知歌词view播放时间发生变化
     * 
     * @param millisecond
     *            发生时间变化的当前播放时间
     * @param delay
     *            延迟
     */
    public void updatePlayTime(long millisecond, long delay) {
        // Rejects negative times. Sets the time and index directly and holds off syncPlayTime for
        // delay ms; a newer call replaces the pending reset message. No redraw is requested here.
        if (millisecond < 0) {
            throw new IllegalArgumentException(
                    "currentPlayTime can not be below 0");
        }
        currentPlayTime = millisecond;
        currentIndex = findCellIndex(currentPlayTime);
        seekPending = true;
        handler.removeMessages(MSG_RESET_SEEK_FLAG);
        handler.sendEmptyMessageDelayed(MSG_RESET_SEEK_FLAG, delay);
    }

    public int getCellViewCount() {
        return cellViews.size();
    }

    public void setMaxCellLine(int maxCellLine) {
        this.maxCellLine = maxCellLine;
    }

    public void setNeedScrollAnimation(boolean needScrollAnimation) {
        this.needScrollAnimation = needScrollAnimation;
    }

    public void setFastScroll(boolean fastScroll) {
        this.fastScroll = fastScroll;
    }

    @Override
    public boolean isNormalDrawMode() {
        // The base view always draws cells in NORMAL mode; override to get MARQUEE.
        return true;
    }

    @Override
    public float getContentWidth() {
        return 0;
    }

    @Override
    public Paint getPen() {
        return textPaint;
    }

    @Override
    public void setLyricData(LyricData data) {
        setInternalLyricData(data);
    }

    @Override
    public LyricData getLyricData() {
        return lyricData;
    }

    @Override
    public float getRowHeight() {
        return 0.0f;
    }

    @Override
    public void refresh() {
        invalidateView();
    }

    @Override
    public void release() {

    }

    @Override
    public void reset() {
        // Only the data is dropped; cells stay in cellViews, and onDraw shows the default message
        // because lyricData is null.
        hasLyricData = false;
        lyricData = null;
        invalidateView();// 重置状态变量,请求重绘view
    }

    /**
     * 获得当前显示行的歌词
     * 
     * @return
     */
    public String getCurrentLyrics() {
        return null;
    }

    /**
     * 设置歌词默认消息
     * 
     * @param msg
     */
    public void setDefaultMsg(String msg) {
        defaultMsg = msg;
    }

    /**
     * 获得歌词文字大小
     * 
     * @return
     */
    @Override
    public float getTextSize() {
        return textSize;
    }

    /**
     * 播放时间更新时刷新歌词，并滚动到对应的歌词行
     * 
     * @param currentPlayTime
     */
    @Override
    public void syncPlayTime(long currentPlayTime) {
        // Ignored without data or while a seek is pending. At rest an unchanged cell repaints only
        // its own band from LOLLIPOP on, else the whole view, then the cell is brought into view;
        // currentIndex is updated even during scroll states.
        if (!hasLyricData || lyricData == null || seekPending) {
            return;
        }
        if (cellViews.size() <= 0) {
            return;
        }
        this.currentPlayTime = currentPlayTime;
        int cellIndex = findCellIndex(currentPlayTime);
        if (!scrolling && !dragging && !flinging) {
            if (currentIndex >= 0 && currentIndex == cellIndex) {// 当前要绘制的歌词在当前显示的范围之内,就只需要刷新当前歌词块区域
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    invalidateView();
                } else {
                    LyricCell cellView = cellViews.get(cellIndex);
                    // The band in view coordinates; e.g. content start 300, startOffset 150 and
                    // scrollOffset 300 put it at 150.
                    int cellStartY = (int) (cellView.getStartPosition()
                            + startOffset - scrollOffset);
                    int cellEndY = (int) (cellStartY + cellView.getHeight());
                    invalidateRect(0, cellStartY, getWidth(), cellEndY);
                }
            } else {// 只要播放时间发生变化一定要刷新
                invalidateView();
            }
            ensureCellVisible(cellIndex);
        }
        currentIndex = cellIndex;
    }

    /**
     * Extra top offset for the reading line, added by updateStartOffset in the FIRST, SECOND and
     * MIDDLE modes; 0 here.
     */
    public int getLyricPaddingTop() {
        return 0;
    }

    public boolean isTouching() {
        return dragging;
    }

    public boolean isTouchingNoRender() {
        // Counts as touching only while dragging and touch rendering is off.
        return needRenderInTouch ? false : dragging;
    }

    public boolean canRenderCells() {
        return !isTouchingNoRender();
    }

    public boolean isFlinging() {
        return flinging;
    }

    public boolean isNeedRender() {
        return needRender;
    }

    public boolean isHighTextContrast() {
        return highTextContrast;
    }

    public void setShowHighLightPlayColor(boolean showHighLightPlayColor) {
        this.showHighLightPlayColor = showHighLightPlayColor;
    }

    public void setHighLightPlayColor(int highLightPlayColor) {
        this.highLightPlayColor = highLightPlayColor;
    }

    public void setDefaultMsgColor(int defaultMsgColor) {
        this.defaultMsgColor = defaultMsgColor;
    }

    public void setNeedRender(boolean needRender) {
        this.needRender = needRender;
    }

    public void setNeedRenderInTouch(boolean needRenderInTouch) {
        this.needRenderInTouch = needRenderInTouch;
    }

    public void setScrollToCellLine(boolean scrollToCellLine) {
        this.scrollToCellLine = scrollToCellLine;
    }

    /**
     * 获取当前歌词行数
     * 
     * @return
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 是否已播放歌词变色
     * 
     * @return
     */
    public boolean isShowPlayedColor() {
        return showPlayedColor;
    }

    public void setShowPlayedColor(boolean showPlayedColor) {
        this.showPlayedColor = showPlayedColor;
    }

    /**
     * 是否显示渐显
     * 
     * @return
     */
    public boolean isFadeMode() {
        return fadeMode;
    }

    /**
     * 滑动行号后需要还原歌词到初始地方
     * 
     * @return
     */
    public boolean isPendingScroll() {
        return pendingScroll;
    }

    /**
     * 歌词是否显示放大的效果
     * 
     * @param playCellBig
     */
    public void setPlayCellBig(boolean playCellBig) {
        this.playCellBig = playCellBig;
    }

    /**
     * 设置歌词显示渐显
     * 
     * @param fadeMode
     */
    public void setFadeMode(boolean fadeMode) {
        this.fadeMode = fadeMode;
    }

    /**
     * 判断是否显示歌词显示放大的效果
     * 
     * @return
     */
    public boolean isPlayCellBig() {
        return playCellBig;
    }

    /**
     * 获取当前歌词的放大比例
     * 
     * @return
     */
    public float getFontScale() {
        return fontScale;
    }

    /**
     * 是否使用自定义的歌词颜色
     * 
     * @return
     */
    protected boolean shouldUseCustomColors() {
        return false;
    }

    protected int getNotPlayColor(LyricCell lyricCell) {
        return notPlayColor;
    }

    protected int getPlayFrontColor(LyricCell lyricCell) {
        return playFrontColor;
    }

    protected int getPlayedColor(LyricCell lyricCell) {
        return playedColor;
    }

    /**
     * 获得歌词文本的行高
     * 
     * @return
     */
    public float getNormalCellHeight() {
        // One text line plus the cell margin, or two lines plus the row margin for a second
        // language; e.g. fontHeight 50, cellMargin 50, rowMargin 10 gives 100 for Origin and 160
        // otherwise.
        return language != Language.Origin ? 2 * fontHeight + cellMargin + rowMargin
                : fontHeight + cellMargin;
    }

    /**
     * 自定义歌词开始绘制的位置
     * 
     * @param startOffset
     */
    public void setCustomStartOffset(float startOffset) {
        customStartOffset = startOffset;
    }

    /**
     * 当前歌词所占位置
     * 
     * @return 当前歌词所占位置
     */
    public float getCellRectLocationInView() {
        // Same screen mapping as drawCellRect uses for the rectangle.
        return cellHighlighter.getRectTop() + startOffset - scrollOffset;
    }

    /**
     * 当前歌词所占高度
     * 
     * @return 当前歌词所占高度
     */
    public float getCellRectHeight() {
        return cellHighlighter.getRectHeight();
    }

    /**
     * 添加歌词绘制接口
     * 
     * @param drawer
     */
    public void setDrawer(CellDrawer drawer) {
        cellDrawer = drawer;
    }

    /**
     * 设置歌词是否换行
     * 
     * @param breakLine
     */
    public void setBreakLine(boolean breakLine) {
        this.breakLine = breakLine;
    }

    /**
     * 画每个歌词的时候，在整个view上面叠加绘制图层。<br>
     * 可以在子类中重写该方法<br>
     * 注：如果不需要覆盖不需要调用父类该方法
     * 
     * @param canvas
     */
    public void onDrawCellOverlay(Canvas canvas, LyricCell cell, int cellIndex,
            int rowIndex, float cellStartY, float rowStartY) {
    }

    /**
     * 每个歌词绘制完成之后调用。<br>
     * 可以在子类中重写该方法<br>
     * 注：如果不需要覆盖不需要调用父类该方法
     * 
     * @param canvas
     */
    public void onDrawCellBackground(Canvas canvas, LyricCell cell,
            float cellY) {
    }

    /**
     * 判断歌词是否已经绘制在视窗外了
     * 
     * @param rowStartY
     *            歌词每一行的起始纵坐标<br>
     * @param cellView
     *            歌词实体
     * @return<br>
     *            true: 这一行绘制之后，会绘制到view外面<br>
     *            false: 小于等于view的高度
     */
    public boolean isCellBelowView(float rowStartY, LyricCell cellView) {
        // Allows two pixels of slack before a cell counts as running past the bottom.
        return cellView.getRowHeightSum() + rowStartY > getHeight() + 2;
    }

    /**
     * 判断是否应该跳过对歌词的绘制(一般用在每一行的最下边，跳过每一行)<br>
     * 
     * 
     * @param cellStartY
     *            歌词每一行的起始纵坐标<br>
     * @param cellView
     *            歌词实体
     * @return<br>
     *            true: 跳过下边的绘制<br>
     *            false: 继续下边的绘制<br>
     */
    public boolean shouldSkipCell(float cellStartY, LyricCell cellView) {
        // Skipping applies only with line breaking on and never while flinging.
        return isBreakLineEnabled() && !isFlinging()
                && isCellBelowView(cellStartY, cellView);
    }

    /**
     * 挂载一个钩子方法，当歌词重建完毕之后调用
     */
    protected void onCellsRebuilt() {

    }

    public boolean isBreakLineEnabled() {
        return breakLine;
    }

    public boolean hasCellRect() {
        return cellHighlighter != null && cellHighlighter.getRectHeight() > 0
                && cellHighlighter.visible;
    }

    public void setOnKtvScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void onScrollDistance(float dis) {
        // Listener first, then the hook; every scroll path routes its distance through here.
        if (scrollListener != null) {
            scrollListener.onScroll(dis);
        }
        onScrolled(dis);
    }

    protected void onScrolled(float dis) {

    }

    public interface ScrollListener {
        /**
         * 歌词滚动距离接口，一般用在歌词跟随其他移动控件联动
         * 
         * @param dis
         */
        public void onScroll(float dis);
    }

    /**
     * Called by CellScrollTask with the cell's begin time and fromSystem true.
     */
    protected void onPlayTimeChange(long mBeginTime, boolean fromSystem) {

    }

    public SparseArray<LyricCell> getAllCellView() {
        // Returns the field itself, so changes made by callers affect what is drawn.
        return cellViews;
    }

}
