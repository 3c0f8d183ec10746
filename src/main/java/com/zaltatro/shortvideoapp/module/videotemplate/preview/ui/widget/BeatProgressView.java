package com.zaltatro.shortvideoapp.module.videotemplate.preview.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar under a template preview: a line across the video length with a dot at each beat and
 * the played part highlighted. The sound button beside it is shown only while muted.
 */
public class BeatProgressView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Float> beats = new ArrayList<>();
    /** Length of the video in seconds. */
    private float duration;
    /** Played time in seconds. */
    private float progress;
    private boolean btnVisible;
    private final float density;

    public BeatProgressView(Context context) {
        this(context, null);
    }

    public BeatProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeatProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(0x66FFFFFF);
        linePaint.setStrokeWidth(2 * density);
        playedPaint.setColor(Color.WHITE);
        playedPaint.setStrokeWidth(2 * density);
        beatPaint.setColor(0xFFFFE090);
    }

    /**
     * @param beatTimes beat times in seconds
     * @param duration  video length in seconds
     */
    public void setBeats(List<Float> beatTimes, float duration) {
        beats.clear();
        if (beatTimes != null) {
            beats.addAll(beatTimes);
        }
        this.duration = duration;
        invalidate();
    }

    /** Played time in seconds. */
    public void setProgress(float seconds) {
        this.progress = seconds;
        invalidate();
    }

    public void setBtnVisible(boolean visible) {
        this.btnVisible = visible;
        invalidate();
    }

    public boolean isBtnVisible() {
        return btnVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float cy = getHeight() / 2f;
        if (right <= left) {
            return;
        }
        canvas.drawLine(left, cy, right, cy, linePaint);
        if (duration <= 0) {
            return;
        }
        float width = right - left;
        float playedX = left + width * Math.min(1f, progress / duration);
        canvas.drawLine(left, cy, playedX, cy, playedPaint);
        float radius = 2.5f * density;
        for (Float beat : beats) {
            if (beat == null || beat < 0 || beat > duration) {
                continue;
            }
            canvas.drawCircle(left + width * (beat / duration), cy, radius, beatPaint);
        }
    }
}
