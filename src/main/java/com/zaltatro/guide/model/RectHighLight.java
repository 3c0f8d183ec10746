/*
 * A highlight over a fixed rectangle given by the caller; the target view passed to getRectF is
 * ignored.
 */
package com.zaltatro.guide.model;

import android.graphics.RectF;
import android.view.View;

public class RectHighLight implements HighLight {
    private HighLightOptions options;
    private RectF rect;
    private Shape shape;
    private int round;

    public RectHighLight(RectF rect, Shape shape, int round) {
        this.rect = rect;
        this.shape = shape;
        this.round = round;
    }

    public void setOptions(HighLightOptions options) {
        this.options = options;
    }

    @Override
    public Shape getShape() {
        return shape;
    }

    @Override
    public RectF getRectF(View target) {
        return rect;
    }

    @Override
    public float getRadius() {
        // Half the shorter side, so the circle fits inside the rectangle. For example, a 100 by 60
        // rect gives 30.
        return Math.min(rect.width() / 2, rect.height() / 2);
    }

    @Override
    public int getCornerRadius() {
        return round;
    }

    @Override
    public HighLightOptions getOptions() {
        return options;
    }
}
