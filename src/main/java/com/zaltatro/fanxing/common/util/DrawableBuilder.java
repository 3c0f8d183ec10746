package com.zaltatro.fanxing.common.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds a rectangle GradientDrawable: a fill colour, an optional stroke, and one radius for all
 * corners or one per corner (top-left, top-right, bottom-right, bottom-left).
 */
public class DrawableBuilder {
    private int color;
    private float cornerRadius;
    private float[] cornerRadii;
    private int strokeWidth;
    private int strokeColor;

    public DrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public DrawableBuilder setSolidColor(int color) {
        return setColor(color);
    }

    public DrawableBuilder solidColor(int color) {
        return setColor(color);
    }

    public DrawableBuilder setCornerRadius(float radius) {
        this.cornerRadius = radius;
        this.cornerRadii = null;
        return this;
    }

    public DrawableBuilder cornerRadius(float radius) {
        return setCornerRadius(radius);
    }

    public DrawableBuilder setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.cornerRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        return this;
    }

    public DrawableBuilder setStroke(int width, int color) {
        this.strokeWidth = width;
        this.strokeColor = color;
        return this;
    }

    public Drawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        if (cornerRadii != null) {
            drawable.setCornerRadii(cornerRadii.clone());
        } else {
            drawable.setCornerRadius(cornerRadius);
        }
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }
}
