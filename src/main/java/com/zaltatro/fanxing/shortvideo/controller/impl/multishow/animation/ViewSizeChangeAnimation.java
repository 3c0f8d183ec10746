/*
 * Animates a view's layout size from the size it has when the animation is initialized to a fixed
 * target height and width. The framework calls initialize first, which records the starting size,
 * and then applyTransformation on each frame, which sets the interpolated size on the view's
 * layout params and requests a new layout.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zaltatro.fanxing.core.common.logger.Logger;

public class ViewSizeChangeAnimation extends Animation {

    View view;
    int targetHeight, targetWidth;
    /**
     * Filled in by initialize rather than the constructor, so the start is the view's size when
     * the animation begins, not when it is created.
     */
    int startHeight;
    int startWidth;

    public ViewSizeChangeAnimation(View view, int h, int w) {
        this.view = view;
        this.targetHeight = h;
        this.targetWidth = w;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Logger.log("ViewSizeChangeAnimation","applyTransformation() called with: interpolatedTime = [" + interpolatedTime + "], " +
                "t = [" + t + "]");
        // The cast truncates each step, so with start height 100, target 300 and interpolatedTime
        // 0.5 the new height is 100 + 200 * 0.5 = 200; at time 1 it lands exactly on the target.
        int newHeight = startHeight + (int) ((targetHeight - startHeight)
                * interpolatedTime);
        int newWidth = startWidth + (int) ((targetWidth - startWidth)
                * interpolatedTime);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = newHeight;
        params.width = newWidth;
        Logger.log("ViewSizeChangeAnimation","applyTransformation : height = " + newHeight + ",width = " + newWidth);
        // The params object is changed in place, so without this request the new size would not be
        // measured and drawn.
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        Logger.log("ViewSizeChangeAnimation","initialize() called with: width = [" + width + "], height = [" + height
                + "], parentWidth = [" + parentWidth + "], parentHeight = [" + parentHeight + "]");
        // The width and height the framework passes here are the animated view's current size, and
        // they become the animation's starting point.
        startHeight = height;
        startWidth = width;
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        // Telling the framework that bounds change makes it treat this as a size animation rather
        // than a pure transform.
        return true;
    }
}
