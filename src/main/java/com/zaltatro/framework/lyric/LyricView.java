package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Base of the lyric views: holds the LyricData, the paint, colours and offsets, moves the
 * playback state along with the time (LyricProgress), and draws either the rows (drawRow) or the
 * message shown while there are no lyrics (drawMessage).
 */
public abstract class LyricView extends View implements LyricDisplay {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected volatile LyricData lyricData;
    protected String message = LyricDefaults.defaultMsg;
    protected int normalColor = 0xffffffff;
    protected int highlightColor = 0xffffdd22;
    /** Height of one text row (pixels). */
    protected float lineHeight;
    /** Height of the text itself (pixels). */
    protected float textHeight;
    protected float rowSpacing;
    protected float leftOffset;
    protected float rightOffset;
    protected float topOffset;
    protected float bottomOffset;
    /** Makes the next invalidateLyric redraw the whole view. */
    protected boolean forceInvalidate;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        updateTextMetrics();
    }

    private void updateTextMetrics() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        textHeight = fm.descent - fm.ascent;
        rowSpacing = textHeight * 0.3f;
        lineHeight = textHeight + rowSpacing;
    }

    /** Text size in pixels. */
    public void setTextSize(int size) {
        paint.setTextSize(size);
        updateTextMetrics();
        forceInvalidate = true;
        requestLayout();
        postInvalidate();
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    /** Colour of the played (highlighted) text. */
    public void setFrontColor(int color) {
        highlightColor = color;
        forceInvalidate = true;
        postInvalidate();
    }

    /** Colour of the text not yet played. */
    public void setNormalColor(int color) {
        normalColor = color;
        forceInvalidate = true;
        postInvalidate();
    }

    public Paint getPen() {
        return paint;
    }

    @Override
    public synchronized void setLyricData(LyricData data) {
        this.lyricData = data;
        reset();
        forceInvalidate = true;
        postInvalidate();
    }

    @Override
    public LyricData getLyricData() {
        return lyricData;
    }

    @Override
    public void syncPlayTime(long currentPlayTime) {
        LyricData data = lyricData;
        if (data == null || data.getWords().length == 0) {
            return;
        }
        synchronized (this) {
            LyricProgress.updateProgress(data, currentPlayTime, paint, lineHeight, paint.getTextSize(),
                    paint.getTextSize());
        }
    }

    @Override
    public void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidateLyric();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    invalidateLyric();
                }
            });
        }
    }

    @Override
    public void release() {
        lyricData = null;
        postInvalidate();
    }

    /** Clears per-lyrics drawing state; subclasses add their own. */
    protected void reset() {
        forceInvalidate = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LyricData data = lyricData;
        if (data == null || data.getWords().length == 0) {
            drawMessage(canvas);
        } else {
            drawRow(canvas);
        }
    }

    /** Redraws what changed since the last frame. */
    public void invalidateLyric() {
        invalidate();
    }

    /** Shows a message instead of the lyrics (while there are none). */
    public void setMessage(String msg, boolean postInvalidate) {
        if (msg != null) {
            message = msg;
            if (postInvalidate) {
                postInvalidate();
            }
        }
    }

    /** Whether the rows can be scrolled by the user. */
    public abstract boolean isScrollable();

    protected abstract void drawRow(Canvas canvas);

    protected abstract void drawMessage(Canvas canvas);
}
