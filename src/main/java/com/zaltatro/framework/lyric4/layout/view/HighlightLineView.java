/*
 * Draws a lyric line as a single row with word-by-word karaoke highlighting. When the style's
 * highlighted line matches this view's lineIndex, the highlighted word is enlarged and filled from
 * left to right by its percentage. Words before it are drawn in the highlight color and words
 * after it in the normal color. Other lines draw every word in the normal color. Rows wider than
 * the content are shifted left once the scroll percentage exceeds 0.1. On the current line they
 * are shifted again by how much of the line has been sung.
 */
package com.zaltatro.framework.lyric4.layout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.layout.line.SingleLineStrategy;

public class HighlightLineView extends SingleLineView {
    private float angleX;

    public HighlightLineView(Context context, String[] lyricWords, LyricStyle attachInfo, int lineIndex) {
        super(context, lyricWords, attachInfo, lineIndex);
        this.lineIndex = lineIndex;

        SingleLineStrategy mStrategy = new SingleLineStrategy();
        mStrategy.setPadding(0);
        // Unlike MultiLineStrategy, this strategy ignores the width, so the line stays on one row
        // and drawText handles any overflow by translating the canvas.
        wrapStrategy = mStrategy;
    }

    @Override
    protected void drawText(Canvas canvas, String ignore, float startX, float baseLineY, Paint paint) {
        // The difference is negative for an overflowing row, so the canvas moves left: content
        // 300, row 500 and scroll 0.5 give -100.
        if ((lineInfo.getWidth() > getContentBounds().right - getContentBounds().left) && getScrollPercentage() > 0.1) {
            int diffWidth = (int) (((getContentBounds().right - getContentBounds().left) - lineInfo.getWidth()) * getScrollPercentage());
            canvas.translate(diffWidth, 0.f);
        }

        // current is recomputed on every draw from the style, so the highlight follows the style
        // without the view being told.
        current = getAttachInfo().getHighLightLine() == lineIndex;
        if (current) {
            int w = getAttachInfo().getHighLightWord();
            int p = getAttachInfo().getHighLightPercentage();
            setProgress(w, p);
            // This shift uses the sung fraction from setProgress and adds to any scroll shift
            // applied above.
            if (lineInfo.getWidth() > getContentBounds().right - getContentBounds().left && this.angleX > 0.1) {
                int diffWidth = (int) (((getContentBounds().right - getContentBounds().left) - lineInfo.getWidth()) * this.angleX);
                canvas.translate(diffWidth, 0.f);
            }

            // Turns the 0 to 100 percentage into a 0 to 1 fraction, used both for the enlargement
            // and for the width of the highlight clip.
            float f_dy = p * 1.0F / 100;

            float dx = 0.f;
            for (int i = 0; i < lineInfo.getWords().length; i++) {
                if (i < w) {// 之前
                    // The stroke copy is drawn first, offset left and down by lineOffset, so the
                    // fill lands on top of it.
                    if (attachInfo.isStroke()) {
                        canvas.drawText(lineInfo.getWords()[i].getText(),
                                startX + dx + lineInfo.getExtraWidth() - attachInfo.getLineOffset(),
                                attachInfo.getLineOffset() + baseLineY,
                                prepareStrokePaint());
                    }

                    paint.setColor(getAttachInfo().getTextHighLightColor());
                    // The size is reset for each word because drawing the highlighted word leaves
                    // the shared paint enlarged.
                    paint.setTextSize(getAttachInfo().getTextSize());
                    canvas.drawText(lineInfo.getWords()[i].getText(),
                            startX + dx + lineInfo.getExtraWidth(), baseLineY, paint);
                } else if (i == w) {// 渲染该词
                    // 当前词放大
                    paint.setTextSize(getAttachInfo().getTextSize() * scaleFor(f_dy));// 放大字号
                    // 当前词的新宽
                    float float_nweWidth = paint.measureText(lineInfo.getWords()[i].getText());
                    // Half of the growth over the stored width; moving the left edge out by this
                    // amount enlarges the word about its center.
                    float dw = (float) ((float_nweWidth - lineInfo.getWords()[i].getWidth()) / 2);
                    // RectF 渲染矩形，按字号放大的比例大
                    RectF rect = new RectF();
                    rect.left = startX + dx + lineInfo.getExtraWidth() - dw;
                    rect.right = rect.left + float_nweWidth;
                    // Growing top and bottom by dw keeps the rectangle's middle on the content's
                    // middle, where the enlarged text is vertically centered.
                    rect.top = getContentBounds().top - dw;
                    rect.bottom = getContentBounds().bottom + dw;
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    // 在放大后的矩形中垂直居中
                    float ft_x = rect.left;
                    float ft_y = rect.top
                            + (rect.bottom - rect.top) / 2
                            + (float) (fm.bottom - fm.top) / 2
                            - fm.bottom;
                    // 描边
                    if (attachInfo.isStroke()) {
                        Paint strokePaint = prepareStrokePaint();
                        strokePaint.setTextSize(getAttachInfo().getTextSize() * scaleFor(f_dy));
                        canvas.drawText(lineInfo.getWords()[i].getText(),
                                ft_x - attachInfo.getLineOffset(),
                                attachInfo.getLineOffset() + ft_y,
                                strokePaint);
                    }
                    // BottomText
                    paint.setColor(getAttachInfo().getTextColor());
                    // The whole word is first drawn in the normal color; a clipped copy in the
                    // highlight color then covers its left part.
                    canvas.drawText(lineInfo.getWords()[i].getText(), ft_x, ft_y, paint);

                    // TopText
                    canvas.save();
                    // The clip width is the new width times the fraction: 80 px at 50% shows 40 px
                    // of highlight.
                    rect.right = rect.left + float_nweWidth * f_dy;
                    canvas.clipRect(rect);
                    paint.setColor(getAttachInfo().getTextHighLightColor());
                    canvas.drawText(lineInfo.getWords()[i].getText(), ft_x, ft_y, paint);
                    canvas.restore();
                } else if (i > w) {
                    if (attachInfo.isStroke()) {
                        canvas.drawText(lineInfo.getWords()[i].getText(),
                                startX + dx + lineInfo.getExtraWidth() - attachInfo.getLineOffset(),
                                attachInfo.getLineOffset() + baseLineY,
                                prepareStrokePaint());
                    }

                    paint.setColor(getAttachInfo().getTextColor());
                    paint.setTextSize(getAttachInfo().getTextSize());
                    canvas.drawText(lineInfo.getWords()[i].getText(),
                            startX + dx + lineInfo.getExtraWidth(), baseLineY, paint);
                }

                // Advancing by the stored, unscaled width keeps later words where they would be
                // without the enlargement.
                dx += lineInfo.getWords()[i].getWidth();
            }
        } else {
            paint.setColor(getAttachInfo().getTextColor());
            paint.setTextSize(getAttachInfo().getTextSize());

            float dx = 0.f;
            for (int i = 0; i < lineInfo.getWords().length; i++) {
                if (attachInfo.isStroke()) {
                    canvas.drawText(lineInfo.getWords()[i].getText(),
                            startX + dx + lineInfo.getExtraWidth() - attachInfo.getLineOffset(),
                            attachInfo.getLineOffset() + baseLineY,
                            prepareStrokePaint());
                }

                canvas.drawText(lineInfo.getWords()[i].getText(),
                        startX + dx + lineInfo.getExtraWidth(), baseLineY, paint);
                dx += lineInfo.getWords()[i].getWidth();
            }
        }
    }

    private float scaleFor(float progress) {
        // The scale runs from 1 up to a peak of 1.3: progress 0.25 eases to 0.5, which gives 1.15.
        return 1f + easeProgress(progress) * 0.3f;
    }

    private float easeProgress(float progress) {
        // A triangle shape: rises from 0 at progress 0 to 1 at 0.5, then falls back to 0 at 1. For
        // example, 0.75 gives 0.5.
        if (progress <= 0.5) {
            progress = progress * 2;
        } else if (progress > 0.5) {
            progress = 2 * (1 - progress);
        } else {
            if (progress > 1) {
                progress = 1;
            }

            if (progress < 0) {
                progress = 0;
            }
        }

        return progress;
    }

    private void setProgress(int word, int percentage) {
        this.lineWidth = word;
        this.lineHeight = percentage;
        float totalCount = 0.0F;

        // Sums the widths of the words before word plus percentage of word's own width. With three
        // 100 px words, word 1 at 50% gives 150 of 300, so angleX is 0.5. An index past the last
        // word counts every word fully.
        for (int i = 0; i <= word; ++i) {
            if (i < this.lineInfo.getWords().length) {
                if (i != word) {
                    totalCount += this.lineInfo.getWords()[i].getWidth();
                } else {
                    totalCount += (float) this.lineInfo.getWords()[i].getWidth() * (float) percentage / 100.0F;
                }
            }
        }

        this.angleX = totalCount / this.lineInfo.getWidth();
    }

}
