/*
 * Draws a row of thin rounded bars as a stylised waveform, with bar heights taken from a fixed
 * 7-step pattern. Any bar whose rectangle lies wholly inside an effect's time range is drawn again
 * in that effect type's color. Time maps to x as time × viewWidth / maxValue. Each frame is drawn
 * into an offscreen bitmap that is cleared first, then copied onto the view canvas. The setters do
 * not invalidate, so callers must trigger a redraw themselves, and nothing draws while maxValue is
 * 0.
 */
package com.zaltatro.shortvideoapp.module.effect.sound;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

public class SvAudioTrackView extends View {

    private List<EffectParam> effectParams;
    private int viewWidth;
    private int viewHeight;
    /**
     * Uses the same time unit as the EffectParam start and end times; it is the divisor in the
     * time-to-x mapping.
     */
    private long maxValue;
    private int barSpacing;
    private int barCount;
    private RectF trackRect;

    /**
     * Maps an effect type to a color resource id, not a resolved color. The id is resolved at draw
     * time, and unknown types fall back to fx_white_30.
     */
    private SparseIntArray effectColors;

    private int whiteColor;
    private float lineWidth;
    private float barMaxHeight;
    private float barWidth;
    private RectF barRect;

    private Paint paint;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    public SvAudioTrackView(Context context) {
        super(context);
        initPaints();
    }

    public SvAudioTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SvAudioTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(21)
    public SvAudioTrackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    /**
     * Runs from every constructor. At 3 px per dp, the bars are 3px wide, up to 30px tall and
     * start 12px apart.
     */
    private void initPaints() {
        trackRect = new RectF();
        whiteColor = getResources().getColor(R.color.fx_white_30);
        lineWidth = getResources().getDimension(R.dimen.fx_common_1px);

        barRect = new RectF();
        barMaxHeight = ScreenUtils.dpToPx(getContext(), 10.0F);
        barWidth = ScreenUtils.dpToPx(getContext(), 1.0F);
        barSpacing = ScreenUtils.dpToPx(getContext(), 4.0F);

        // effect type -> track color
        if (effectColors == null) {
            effectColors = new SparseIntArray();
            effectColors.put(3, R.color.fx_sv_effect_4);
            effectColors.put(2, R.color.fx_sv_effect_5);
            effectColors.put(0, R.color.fx_sv_effect_1);
            effectColors.put(1, R.color.fx_sv_effect_2);
        }

        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
        }
    }

    public void setMaxValue(long mMaxValue) {
        this.maxValue = mMaxValue;
    }

    public void setParam(List<EffectParam> mParam) {
        this.effectParams = mParam;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
        // For example, a 1080px width with 3px bars gives round(1080 / 3) = 360.
        barCount = Math.round(viewWidth * 1.0f / barWidth);
        Logger.print("SvAudioTrackView", "onMeasure: " + barCount + ",mWidth=" + viewWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until both a maximum and a measured width exist; this also keeps drawTrack
        // from dividing by a zero maxValue.
        if (maxValue == 0 || viewWidth == 0) {
            return;
        }
        // The bitmap is created lazily at the first draw, at the size measured then, and is reused
        // by later frames.
        if (bitmapCanvas == null) {
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
        // Clears to transparent so bars from the previous frame do not remain.
        bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        drawTrack(bitmapCanvas);
        // The paint still holds the last bar color. Resetting it gives full opacity, so the bitmap
        // is copied without that color's alpha.
        resetPaint();
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    private void drawTrack(Canvas canvas) {
        float startCursor = getPaddingLeft();
        float f1 = (viewHeight - barMaxHeight) / 2.0f;
        float minH = barMaxHeight / 2.0f;
        int patternLength = 7;
        int color = whiteColor;
        if (barRect == null) {
            barRect = new RectF();
        }
        boolean hasTrack = false;
        if (effectParams != null && !effectParams.isEmpty()) {
            hasTrack = true;
        }
        int count = getBarCount();
        // Runs barCount + 1 times, placing bar i at paddingLeft + i × barSpacing.
        for (int i = 0; i < count + 1; i++) {
            float xValue = startCursor + barSpacing * i;
            float curH;
            // bar heights repeat in a pattern of 7
            int index = i % patternLength;
            // With barMaxHeight 30 and minH 15: indexes 0 and 6 give 15, indexes 1 and 4 give
            // 22.5, indexes 3 and 5 give 26.25, and index 2 gives the full 30.
            if (index == 1 || index == 4) {
                curH = barMaxHeight - minH / 2;
            } else if (index == 3 || index == 5) {
                curH = barMaxHeight - minH / 4;
            } else if (index == 2) {
                curH = barMaxHeight;
            } else {
                curH = minH;
            }
            // Centres each bar vertically in the view.
            float top = (this.viewHeight - curH) / 2f;
            barRect.set(xValue, top, xValue + barWidth, top + curH);
            paint.setColor(color);
            canvas.drawRoundRect(barRect, lineWidth, lineWidth, paint);

            if (!hasTrack) {
                continue;
            }
            // repaint bars lying inside an effect's time range in that effect's color
            for (EffectParam param : effectParams) {
                int id = effectColors.get(param.getmEffectType(), R.color.fx_white_30);
                int trackColor = getResources().getColor(id);

                // For example, start 3000, end 6000, maxValue 15000 and width 1000 give l = 200
                // and r = 400. The track spans the full height, so only the x extent decides.
                float l = Math.round(param.getmStartTime() * viewWidth * 1.0f / maxValue);
                float t = 0.0f;
                float b = viewHeight;
                float r = Math.round(param.getmEndTime() * viewWidth * 1.0f / maxValue);
                trackRect.set(l, t, r, b);
                // A bar that crosses an edge of the range keeps its base color. When ranges
                // overlap, a later effect in the list paints over an earlier one.
                boolean inside = trackRect.contains(barRect);
                if (!inside) {
                    continue;
                }
                paint.setColor(trackColor);
                canvas.drawRoundRect(barRect, lineWidth, lineWidth, paint);
            }
        }
    }

    private int getBarCount() {
        return barCount;
    }

    private void resetPaint() {
        paint.reset();
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

}
