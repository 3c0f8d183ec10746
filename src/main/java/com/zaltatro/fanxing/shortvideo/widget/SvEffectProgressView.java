/*
 * Draws a pill-shaped timeline bar: a grey rounded background across the whole view, then one
 * coloured segment for each effect in the list, placed by its start and end time relative to the
 * max value. The setters only store values and do not request a redraw. onMeasure records the size
 * and fills the two corner-radius arrays. onDraw uses those arrays to round only the end of a
 * segment that touches the left or right edge of the bar.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

/**
 * 特效显示的进度条
 */

public class SvEffectProgressView extends View {

    /**
     * 背景画刷
     */
    private Paint paint;
    /**
     * 矩形
     */
    private RectF rect;
    /**
     * 路径
     */
    private Path path;
    /**
     * 圆角
     * 外边距圆角
     */
    private float[] outerRadii;

    /**
     * Corner radii for a segment that ends at the right edge. onMeasure sets entries 2 to 5 to
     * half the height: in Path.addRoundRect order these are the top-right and bottom-right
     * corners. outerRadii instead rounds entries 0, 1, 6 and 7, which are the left corners.
     */
    private float[] innerRadii;
    /**
     * 影视特效 最大长度
     */
    private long mMaxValue;
    /**
     * 选中的影视特效
     */
    private List<EffectParam> params;
    /**
     * Effect Color
     */
    private SparseIntArray effectColors;
    /**
     * Size taken from the last onMeasure. A width of 0 means nothing has been measured yet, and
     * onDraw skips drawing.
     */
    private int viewWidth;
    private int viewHeight;

    public SvEffectProgressView(Context context) {
        super(context);
        this.initialize();
    }

    public SvEffectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public SvEffectProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize();
    }

    @TargetApi(21)
    public SvEffectProgressView(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initialize();
    }

    private void initialize() {
        rect = new RectF();
        path = new Path();
        outerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        innerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        // Holds colour resource IDs, not colour values, keyed by effect type. onDraw resolves them
        // with getColor, and any type not mapped here falls back to fx_black.
        if (effectColors == null) {
            effectColors = new SparseIntArray();
            effectColors.put(1, R.color.fx_sv_effect_1);
            effectColors.put(5, R.color.fx_sv_effect_2);
            effectColors.put(3, R.color.fx_sv_effect_3);
            effectColors.put(0, R.color.fx_sv_effect_4);
            effectColors.put(4, R.color.fx_sv_effect_5);
            effectColors.put(2, R.color.fx_sv_effect_6);
        }
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
    }

    public void setMaxValue(long maxValue) {
        this.mMaxValue = maxValue;
    }

    public void setParam(List<EffectParam> param) {
        this.params = param;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
        // Half the height, so each rounded end is a semicircle. For a height of 40 px, each
        // rounded corner gets radius 20.
        outerRadii[0] = viewHeight / 2f;
        outerRadii[1] = viewHeight / 2f;
        outerRadii[6] = viewHeight / 2f;
        outerRadii[7] = viewHeight / 2f;
        innerRadii[2] = viewHeight / 2f;
        innerRadii[3] = viewHeight / 2f;
        innerRadii[4] = viewHeight / 2f;
        innerRadii[5] = viewHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero max value would make the segment positions divide by zero, so the whole bar is
        // skipped, background included.
        if (mMaxValue == 0 || viewWidth == 0) return;
        // 画背景
        paint.setColor(getResources().getColor(R.color.fx_c_666666));
        rect.set(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(rect, viewHeight / 2f, viewHeight / 2f, paint);
        if (params == null || params.isEmpty()) return;
        for (EffectParam effectParam : params) {
            Logger.debug("SvEffectProgressView", "onDraw: ");
            int color = effectColors.get(effectParam.getmEffectType(), R.color.fx_black);
            paint.setColor(getResources().getColor(color));
            float left;
            // Converts a time into an x position in proportion to the max value. With a width of
            // 600, a start of 2500 and a max of 10000, left = 600 * 2500 / 10000 = 150.
            left = viewWidth * effectParam.getmStartTime() / mMaxValue;
            float right;
            float top = 0;
            float bottom = viewHeight;
            right = viewWidth * effectParam.getmEndTime() / mMaxValue;
            // 接近结尾时延伸到末端
            if ((mMaxValue - effectParam.getmEndTime()) <= 30)
                right = viewWidth;
            // For example, with a max of 10000 and an end time of 9980, the gap of 20 is at most
            // 30, so right becomes the full width. The branch below then rounds the segment's
            // right end.
            rect.set(left, top, right, bottom);
            // A segment that spans both edges is drawn as a full pill, and one that touches
            // neither edge as a plain rectangle. A segment touching only the left edge (left == 0,
            // e.g. 0..300 of 600) rounds its left corners. One touching only the right edge rounds
            // its right corners.
            if ((left == 0) && (right == viewWidth))
                canvas.drawRoundRect(rect, viewHeight / 2f, viewHeight / 2f, paint);
            else if ((left != 0) && (right != viewWidth))
                canvas.drawRect(rect, paint);
            else {
                // The single Path is reused for every segment, so it must be cleared first, or
                // earlier segments' shapes would be drawn again.
                path.reset();
                if (left == 0)
                    path.addRoundRect(rect, outerRadii, Path.Direction.CW);
                else
                    path.addRoundRect(rect, innerRadii, Path.Direction.CW);
                canvas.drawPath(path, paint);
            }
        }
    }
}
