/*
 * Draws one lyric row at a time: the whole row in the normal colour, then the sung part in the
 * highlight colour. When the row is wider than the view and enough of it is lit, it slides the row
 * left. drawRow reads the time, row and word progress from lyricData and records the strip it
 * painted in the dirty fields, which invalidateLyric uses for partial repaints after one full
 * repaint. The scroll fields persist between frames, so each slide is timed once and restarted
 * only when lyricData flags a highlight refresh.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.shortvideoapp.R;

/**
 * 单行歌词（可滚动）显示控件
 */
public class SingleRowLyricView extends LyricView {

    /**
     * Colours for the foreground gradient come from resources. message starts empty so drawMessage
     * can measure it before setMessage is ever called.
     */
    public SingleRowLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int top = context.getResources().getColor(R.color.fx_lyric_gradient_top_color);
        int bottom = context.getResources().getColor(R.color.fx_lyric_gradient_bottom_color);
        gradientColors = new int[]{top, bottom};
        message = "";
    }

    //是否重心居中，用于处理不能滚动的单行歌词的显示
    private boolean gravityCenter;
    // 歌词容许滑动的的最大宽度
    private float overflowWidth;
    // 记录当前的滑动位移
    private float scrollOffset;
    // 记录没行开始滚动的时间
    private float scrollStartTime;
    // 记录滚动的时间
    private float scrollDuration;


    //歌词是否高亮显示
    private boolean highLight = false;
    //歌词是否显示轮廓
    private boolean textBorder = false;
    //当前需要刷新的区域
    private int dirtyLeft, dirtyTop, dirtyRight, dirtyBottom;
    //全view刷新,刚进来的全刷新一次，剩下的就局部刷新
    private boolean fullInvalidated = false;

    //渐变颜色(上下)
    int[] gradientColors;

    public SingleRowLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleRowLyricView(Context context) {
        this(context, null);
    }

    // 是否需要滚动歌词的阀值(已高亮部分宽度/歌词实际显示宽度)
    private float progressThreshold = 0.75f;
    // 歌词滚动持续时间与当前行剩余高亮时间的比值
    private float scrollTimeRatio = 0.3f;

    /**
     * 逐行画歌词
     *
     * @param canvas
     */
    @Override
    protected synchronized void drawRow(Canvas canvas) {
        if (lyricData == null || canvas == null) {
            return;
        }

        try {
            int width = getWidth(); // 歌词显示控件的宽度
            int height = getHeight();// 歌词显示控件的高度
            // contentWidth is used only for the progress ratio; the overflow test and
            // overflowWidth use the full view width.
            float contentWidth = width - leftOffset - rightOffset; // 歌词实际显示宽度

            // Baseline example: height 100, textHeight 30, rowSpacing 10 gives 50 + 15 + 10 + 2 =
            // 77.
            float itemY = (height / 2.0f); // 歌词显示控件中间垂直位置
            itemY += (textHeight / (float) 2); // 当前行歌词应显示的垂直位置（基准线）
            itemY += (float) 1 * rowSpacing; // 加歌词行间距
            itemY += 2;

            int[] colorsFront = {highlightColor, normalColor};
            int[] colorsBack = {Color.WHITE, normalColor};

            long time = lyricData.getCurrentTime(); // 获取当前时间
            int rowCount = lyricData.getWords().length; // 行数

            int currentRow = lyricData.getCurrentRow(); // 获取当前高亮行号
            int currentRowWordIndex = lyricData.getCurrentWordIndex(); // 获取当前行的高亮字的索引
            float currentRowWordMove = lyricData.getCurrentWordMove(); // 获取当前行的高亮字的移动位置

            boolean isRefreshLyricHeightLight = lyricData.isRefreshHighlight();
            // Zeroing scrollOffset makes the timing block below re-run, so the slide for the new
            // highlight starts from scratch.
            if (isRefreshLyricHeightLight) {
                // 如果标识为需要刷新歌词的高亮，重置滑动位移
                scrollOffset = 0.0f;
            }

            // Gradient stops: the first colour holds for the top 20% of the band, then blends into
            // the second.
            float[] locations = new float[]{0.2f, 1f};

            String currentRowWordStr, currentRowWordOnStr;
            String[] currentRowWord = lyricData.getWords()[currentRow];
            int currentRowWordMax = currentRowWord.length;
            StringBuilder currentRowWordBuilder = new StringBuilder();
            StringBuilder currentRowWordOnBuilder = new StringBuilder();
            // Builds the full row and, separately, the words up to and including
            // currentRowWordIndex. An index of -1 leaves the lit string empty, and an index past
            // the end lights every word.
            for (int i = 0; i < currentRowWordMax; i++) {
                String str = currentRowWord[i];
                currentRowWordBuilder.append(str);
                if (i <= currentRowWordIndex) {
                    currentRowWordOnBuilder.append(str);
                }
            }
            currentRowWordStr = currentRowWordBuilder.toString();
            currentRowWordOnStr = currentRowWordOnBuilder.toString();

            float currentRowWordWidth = paint.measureText(currentRowWordStr);
            float currentRowWordOnWidth = paint.measureText(currentRowWordOnStr);

            float x = 0.0f; // 当前高亮行歌词显示的水平位置

            // 添加行歌词位移
            x += leftOffset;
            // 画当前实心行

            if (currentRowWordWidth > width) {
                // Example: contentWidth 400 and lit width 320 give 0.8, which is above 0.75, so
                // scrolling starts.
                if (currentRowWordOnWidth / contentWidth > progressThreshold) {
                    // 需要滚动歌词的阀值
                    long currentRowBeginTime = lyricData.getRowBeginTimes()[currentRow]; // 当前高亮行的开始时间
                    long[] currentRowWordBeginTime = lyricData.getWordBeginTimes()[currentRow]; // 当前高亮行的所有字的开始时间
                    // Time from the current word's start to the last word's start; the last word's
                    // own length is not included.
                    float currentRowTime = currentRowWordBeginTime[currentRowWordBeginTime.length - 1] - currentRowWordBeginTime[currentRowWordIndex]; // 当前高亮行未滚完的文字高亮的时间

                    if (scrollOffset == 0.0f) { // 如果未开始滚动
                        // 记录滚动的时间
                        scrollStartTime = currentRowWordBeginTime[currentRowWordIndex] + currentRowBeginTime;
                        scrollDuration = scrollTimeRatio * currentRowTime;

                        overflowWidth = currentRowWordWidth - width;
                    }

                    // Example: 300 into a 600 slide gives an offset of 90. Outside the window,
                    // including before it starts or when scrollDuration is 0, the row jumps to the
                    // full offset.
                    float timePassed = time - scrollStartTime;
                    // 设定当前行的滚动移动位置，需在指定的一段时间内完成，之后保持状态
                    if (timePassed > 0 && timePassed < scrollDuration) { // 处于滚动的时间段
                        scrollOffset = (timePassed / scrollDuration) * overflowWidth;
                    } else { // 滚动结束或未开始
                        scrollOffset = overflowWidth;
                    }
                    // 滚动距离不超过一行歌词所需滚动的距离
                    if (scrollOffset > overflowWidth) {
                        scrollOffset = overflowWidth;
                    }
                    x -= scrollOffset;
                }
            } else if (gravityCenter) { //整句歌词长度没超出控件，重新计算需要画的x轴位置以使得歌词可以左右居中
                // Centring uses the full width and ignores leftOffset.
                x = (width - currentRowWordWidth) / 2f;
            }

            float top = itemY - lineHeight;
            float bottom = itemY + lineHeight / 2.0f;

            // The clip's right edge is the lit width pulled back by currentRowWordMove, so the
            // current word can be lit only in part.
            float endX = x + currentRowWordOnWidth - currentRowWordMove;
            // The dirty strip spans the whole width, from 10 above the band top to 10 below the
            // baseline; invalidateLyric reuses it on later frames.
            dirtyLeft = 0;
            dirtyTop = (int) (top - 10);
            dirtyRight = getWidth();
            dirtyBottom = (int) (itemY + 10);

            //先画出背景色
            paint.setShader(null);
            paint.setColor(normalColor);
            canvas.drawText(currentRowWordStr, x, itemY, paint);

            if (highLight) {
                //背景色高亮，渐变
                Shader bgShader = new LinearGradient(x, top, x, itemY, colorsBack, null, Shader.TileMode.MIRROR);
                paint.setShader(bgShader);
                canvas.drawText(currentRowWordStr, x, itemY, paint);
            }
            if (textBorder) {
                drawBorderText(canvas, x, itemY, currentRowWordStr);
            }

            //剪切前景色可显示范围
            canvas.save();
            canvas.clipRect(x, top, endX, bottom);

            //前景色画出来
            paint.setShader(null);
            paint.setColor(highlightColor);
            canvas.drawText(currentRowWordStr, x, itemY, paint);
            if (highLight) {
                canvas.drawText(currentRowWordStr, x, itemY, paint);
                //前景色高亮，渐变
                Shader frontShader = new LinearGradient(x, top, x, itemY, gradientColors, locations, Shader.TileMode.MIRROR);
                paint.setShader(frontShader);
                canvas.drawText(currentRowWordStr, x, itemY, paint);
            }
            if (textBorder) {
                drawBorderText(canvas, x, itemY, currentRowWordStr);
            }

            canvas.restore();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void reset() {
        // The side offsets are cleared after the superclass reset, so later rows start at x = 0
        // unless the offsets are set again.
        super.reset();
        leftOffset = 0.0f;
        rightOffset = 0.0f;
    }

    /**
     * 不可滚动
     */
    @Override
    public boolean isScrollable() {
        // Always false; the horizontal slide in drawRow does not depend on this.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width always comes from the spec. When the height is not EXACTLY, it is set to two line
        // heights plus the vertical offsets (e.g. 40, 10, 10 gives 100), and an AT_MOST limit is
        // not applied.
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);

        // 测量高度
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
            // 最大高度
            h = (int) (2 * lineHeight + topOffset + bottomOffset);
        }
        setMeasuredDimension(w, h);
    }

    /**
     * 画提示信息(准备歌词数据过程中的提示)。可根据情况覆盖该方法以适应不同风格的提示
     *
     * @param canvas
     */
    @Override
    protected void drawMessage(Canvas canvas) {
        paint.setColor(highlightColor);

        // Uses the same baseline formula as drawRow, so the message sits where a lyric row would,
        // centred horizontally.
        int width = getWidth();// 控件宽度
        int height = getHeight();// 控件高度

        float textWidth = paint.measureText(message);
        float itemX = (width - textWidth) / (float) 2; // 文本起始x位置（基准线）
        float itemY = (height / 2.0f); // 文本居中垂直位置
        itemY += (textHeight / (float) 2); // 文本起始y位置（基准线）
        itemY += (float) 1 * rowSpacing; // 加歌词行间距
        itemY += 2;

        paint.setShader(null);
        canvas.drawText(message, itemX, itemY, paint);
        if (textBorder) {
            drawBorderText(canvas, itemX, itemY, message);
        }
    }

    /**
     * Read on the next draw; nothing is invalidated here.
     */
    public void setHightLight(boolean isHightLight) {
        highLight = isHightLight;
    }

    public void setTextBorder(boolean isTextBorder) {
        textBorder = isTextBorder;
    }


    public void setShadowLayer(boolean showShadowLayer) {
        // A radius of 0 makes Android's Paint remove the shadow layer; otherwise a 1-pixel black
        // shadow is set.
        if (showShadowLayer) {
            paint.setShadowLayer(1, 1, 1, Color.BLACK);
        } else {
            paint.setShadowLayer(0, 1, 1, Color.BLACK);
        }
    }

    public void setShadow(float radius, float dx, float dy, int shadcolor) {
        paint.setShadowLayer(radius, dx, dy, shadcolor);
    }

    @Override
    public synchronized void invalidateLyric() {
        if (lyricData != null) {
            // A lyric change, row switch or forced request repaints everything and clears
            // fullInvalidated, so the next plain call repaints in full once more. Calls after that
            // repaint only the dirty strip from the last drawRow. If lyricData is null, nothing is
            // invalidated.
            if (lyricData.isLyricChanged() || lyricData.isRowSwitching() || forceInvalidate) {
                invalidate();
                fullInvalidated = false;
                forceInvalidate = false;
            } else {
                if (!fullInvalidated) {
                    invalidate();
                    fullInvalidated = true;
                } else {
                    invalidate(dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
                }
            }
        }
    }

    private void drawBorderText(Canvas canvas, float x, float y, String text) {
        // Saves the paint's shader, colour, style, stroke and bold flag, draws a 2-pixel
        // translucent dark stroke, then restores them. It redraws the fill over the stroke, so the
        // outline shows only around the glyph edges.
        Shader shader = this.paint.getShader();
        int color = this.paint.getColor();
        Paint.Style style = this.paint.getStyle();
        float strokeWidth = this.paint.getStrokeWidth();
        boolean fb = this.paint.isFakeBoldText();

        this.paint.setShader(null);
        this.paint.setColor(Color.parseColor("#A0212121"));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2);
        this.paint.setFakeBoldText(true);
        canvas.drawText(text, x, y, this.paint);

        this.paint.setShader(shader);
        this.paint.setColor(color);
        this.paint.setStyle(style);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setFakeBoldText(fb);
        canvas.drawText(text, x, y, this.paint);
    }

    public void setGravityCenter(boolean gravityCenter) {
        // Only used when the whole row fits within the view width.
        this.gravityCenter = gravityCenter;
    }


    /**
     * 设置提示信息。
     *
     * @param msg            提示信息
     * @param postInvalidate 是否需要重新绘制歌词显示控件
     */
    @Override
    public void setMessage(String msg, boolean postInvalidate) {
        // A null message is ignored and the previous one kept; postInvalidate lets callers on
        // other threads request the redraw.
        if (msg != null) {
            this.message = msg;
            if (postInvalidate) {
                postInvalidate();
            }
        }
    }
}
