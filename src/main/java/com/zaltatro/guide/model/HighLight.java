/*
 * Contract for an area cut out of a guide overlay: its shape, corner rounding, bounds and circle
 * radius.
 */
package com.zaltatro.guide.model;

import android.graphics.RectF;
import android.view.View;

public interface HighLight {

    enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }

    Shape getShape();

    int getCornerRadius();

    RectF getRectF(View target);

    float getRadius();

    HighLightOptions getOptions();
}
