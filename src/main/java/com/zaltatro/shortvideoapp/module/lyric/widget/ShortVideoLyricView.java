package com.zaltatro.shortvideoapp.module.lyric.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.SingleLineLyricView;
import com.zaltatro.shortvideoapp.module.lyric.entity.LyricEntity;

/**
 * One line of lyrics over a playing video, moved on by the video position.
 */
public class ShortVideoLyricView extends SingleLineLyricView {

    private static final float STROKE_RADIUS = 2f;

    private LyricEntity lyricEntity;
    private boolean hasStroke = true;

    public ShortVideoLyricView(Context context) {
        this(context, null);
    }

    public ShortVideoLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortVideoLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStroke();
    }

    /**
     * Shows the lyrics of the entity; null or an entity without lyrics clears the view.
     */
    public void setDynamicShareLyircEntity(LyricEntity entity) {
        this.lyricEntity = entity;
        setLyricData(entity != null ? entity.getLyricData() : null);
        invalidate();
    }

    public LyricEntity getLyricEntity() {
        return lyricEntity;
    }

    /**
     * Moves the lyrics to the given song position in ms.
     */
    public void setTime(long timeMs) {
        syncPlayTime(timeMs);
    }

    /**
     * A dark outline makes the text readable over light video frames.
     */
    public void setHasStroke(boolean hasStroke) {
        if (this.hasStroke != hasStroke) {
            this.hasStroke = hasStroke;
            applyStroke();
            invalidate();
        }
    }

    public boolean hasStroke() {
        return hasStroke;
    }

    private void applyStroke() {
        if (textPaint == null) {
            return;
        }
        if (hasStroke) {
            textPaint.setShadowLayer(STROKE_RADIUS, 0f, 0f, Color.argb(0x99, 0, 0, 0));
        } else {
            textPaint.clearShadowLayer();
        }
    }
}
