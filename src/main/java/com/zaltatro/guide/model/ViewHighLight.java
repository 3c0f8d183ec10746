/*
 * A highlight that follows a view, giving the view's bounds relative to a target view, widened by
 * the padding on every side. The rectangle is computed on the first request and cached. Later
 * requests reuse it unless the options ask for a refresh.
 */
package com.zaltatro.guide.model;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.zaltatro.guide.util.ViewLocator;
import com.zaltatro.shortvideo.common.util.Logger2;

public class ViewHighLight implements HighLight {

    private View view;
    private HighLight.Shape shape;
    private int round;
    private int padding;

    private HighLightOptions options;

    private RectF location;

    public ViewHighLight(View view, HighLight.Shape shape, int round, int padding) {
        this.view = view;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
    }

    public void setOptions(HighLightOptions options) {
        this.options = options;
    }

    @Override
    public HighLight.Shape getShape() {
        return shape;
    }

    @Override
    public int getCornerRadius() {
        return round;
    }

    @Override
    public HighLightOptions getOptions() {
        return options;
    }

    @Override
    public float getRadius() {
        if (view == null) {
            throw new IllegalArgumentException("the highlight view is null!");
        }
        // Each side is halved with integer division before the larger one is taken, so the circle
        // covers the view. For example, 101 by 60 with padding 8 gives 50 + 8 = 58.
        return Math.max(view.getWidth() / 2, view.getHeight() / 2) + padding;
    }

    @Override
    public RectF getRectF(View target) {
        if (view == null) {
            throw new IllegalArgumentException("the highlight view is null!");
        }
        // Because of the cache, a view that moves after the first call keeps its old rectangle
        // unless refreshLocation is set, and the target passed to later calls is ignored.
        if (location == null) {
            location = computeLocation(target);
        } else {
            if (options != null && options.refreshLocation) {
                location = computeLocation(target);
            }
        }
        Logger2.verbose(view.getClass().getSimpleName() + "'s location:" + location);
        return location;
    }

    private RectF computeLocation(View target) {
        RectF location = new RectF();
        // ViewLocator gives the view's bounds with respect to target, and the padding then widens
        // each edge. For example, padding 10 turns left 40 into 30 and right 140 into 150.
        Rect targetRect = ViewLocator.locate(target, view);
        location.left = targetRect.left - padding;
        location.top = targetRect.top - padding;
        location.right = targetRect.right + padding;
        location.bottom = targetRect.bottom + padding;
        return location;
    }
}
