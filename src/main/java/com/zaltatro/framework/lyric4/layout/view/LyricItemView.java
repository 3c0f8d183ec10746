/*
 * Base for lyric row views. It holds the style, the language and the raw line text, and owns one
 * fill paint and one stroke paint that subclasses configure on demand. preparePaint,
 * prepareHighlightPaint and prepareStrokePaint each rewrite color, alpha, bold and text size on a
 * shared paint and return it. A returned paint therefore reflects only the latest prepare call
 * made on it. Text size follows the language: translation and transliteration use their own sizes
 * unless the style reports -1, in which case the base size is used.
 */
package com.zaltatro.framework.lyric4.layout.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.view.LyricCell;

public abstract class LyricItemView extends LyricCell {
    protected Language language;
    protected LyricStyle attachInfo;
    protected String[] lyricLines;

    protected Paint fillPaint;
    protected int alignMode = 0;
    protected boolean current = false;
    protected Paint strokePaint;
    protected int lineWidth;// 逐字高亮时为高亮词索引
    protected int lineHeight;// 逐字高亮时为高亮词进度（百分比）

    public LyricItemView(Context context, String[] lyricLines, LyricStyle attachInfo) {
        super(context);
        this.language = Language.Origin;
        // language starts as Origin, so the base text size applies until setLanguage changes it.
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.lyricLines = lyricLines;
        this.attachInfo = attachInfo;

        this.fillPaint.setTextSize(attachInfo.getTextSize());
        this.fillPaint.setColor(attachInfo.getTextColor());
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.strokePaint.setStyle(Paint.Style.STROKE);
        // This stroke width and the fake bold below last only until prepareStrokePaint, which
        // resets both from the style.
        this.strokePaint.setStrokeWidth(attachInfo.getLineOffset());

        this.strokePaint.setFakeBoldText(true);

        Typeface mTempTypeface = attachInfo.getTypeface();
        if (mTempTypeface != null) {
            this.fillPaint.setTypeface(mTempTypeface);
            this.strokePaint.setTypeface(mTempTypeface);
        } else {
            this.fillPaint.setTypeface(null);
            this.strokePaint.setTypeface(null);
        }
    }

    public void setLanguage(Language mLanguage) {
        this.language = mLanguage;
    }

    public int getAlignMode() {
        return this.alignMode;
    }

    public void setAlignMode(int alignMode) {
        this.alignMode = alignMode;
    }

    public LyricStyle getAttachInfo() {
        return this.attachInfo;
    }

    protected Paint preparePaint() {
        fillPaint.setColor(attachInfo.getTextColor());
        // Alpha must be set after setColor, because setColor replaces the whole color including
        // its alpha.
        fillPaint.setAlpha(computeAlpha());

        if (attachInfo.isBoldText()) {
            fillPaint.setFakeBoldText(true);
        } else {
            fillPaint.setFakeBoldText(false);
        }

        // -1 marks an unset size. For example, a translation row whose translation size is -1 uses
        // the base text size.
        if ((Language.Translation == this.language)
                && (attachInfo.getTranslationTextSize() != -1)) {
            fillPaint.setTextSize(attachInfo.getTranslationTextSize());
        } else if ((Language.Transliteration == this.language)
                && (attachInfo.getTransliterationTextSize() != -1)) {
            fillPaint.setTextSize(attachInfo.getTransliterationTextSize());
        } else {
            fillPaint.setTextSize(attachInfo.getTextSize());
        }

        return fillPaint;
    }

    /**
     * Same as preparePaint except that the color is the highlight color. Both write the same
     * fillPaint, so their results cannot be held at the same time.
     */
    protected Paint prepareHighlightPaint() {
        fillPaint.setColor(attachInfo.getTextHighLightColor());
        fillPaint.setAlpha(computeAlpha());

        if (attachInfo.isBoldText()) {
            fillPaint.setFakeBoldText(true);
        } else {
            fillPaint.setFakeBoldText(false);
        }

        if ((Language.Translation == this.language) && (attachInfo.getTranslationTextSize() != -1)) {
            fillPaint.setTextSize(attachInfo.getTranslationTextSize());
        } else if ((Language.Transliteration == this.language)
                && (attachInfo.getTransliterationTextSize() != -1)) {
            fillPaint.setTextSize(attachInfo.getTransliterationTextSize());
        } else {
            fillPaint.setTextSize(attachInfo.getTextSize());
        }

        return fillPaint;
    }

    protected Paint prepareStrokePaint() {
        // The paint is recreated only if it is null; otherwise the constructor's paint is reused.
        if (this.strokePaint == null) {
            this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.strokePaint.setStyle(Paint.Style.STROKE);
        }

        if (attachInfo.isBoldText()) {
            strokePaint.setFakeBoldText(true);
        } else {
            strokePaint.setFakeBoldText(false);
        }

        // The pen size from the style replaces the lineOffset width set in the constructor.
        strokePaint.setStrokeWidth(attachInfo.getStrokePenSize());
        strokePaint.setColor(attachInfo.getStrokeColor());
        strokePaint.setAlpha(computeAlpha());

        if (Language.Translation == language
                && attachInfo.getTranslationTextSize() != -1) {
            strokePaint.setTextSize(attachInfo.getTranslationTextSize());
        } else if (Language.Transliteration == language
                && attachInfo.getTransliterationTextSize() != -1) {
            strokePaint.setTextSize(attachInfo.getTransliterationTextSize());
        } else {
            strokePaint.setTextSize(attachInfo.getTextSize());
        }

        return strokePaint;
    }

    private int computeAlpha() {
        // The view's alpha times the style's alpha, truncated to int and applied to every prepared
        // paint.
        return (int) (getAlpha() * attachInfo.getAlpha());
    }
}
