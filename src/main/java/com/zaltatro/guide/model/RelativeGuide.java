/*
 * Places a tip view, inflated from a layout, beside a highlight on the guide layout. createView
 * inflates the view without attaching it, runs the subclass hooks, and then works out gravity and
 * margins from the highlight's rectangle and the requested side. It adds those margins to the
 * view's existing ones. The highlight field must be set before this, which GuidePage does when the
 * options are added.
 */
package com.zaltatro.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.guide.core.GuideController;
import com.zaltatro.shortvideo.common.util.Logger2;

public class RelativeGuide {

    public int layoutRes;

    /**
     * One of Gravity.TOP, BOTTOM, LEFT or RIGHT, naming the side of the highlight the view goes
     * on; any other value leaves every margin at zero.
     */
    public int gravity;

    /**
     * Gap in pixels between the highlight's edge and the view.
     */
    public int padding;

    public HighLight highLight;

    public RelativeGuide(int layoutRes, int gravity, int padding) {
        this.layoutRes = layoutRes;
        this.gravity = gravity;
        this.padding = padding;
    }

    @Deprecated
    protected void onViewInflated(View view) {
        // do nothing
    }

    /**
     * Hook for subclasses to wire the inflated view to the controller; it runs before the margins
     * are computed.
     */
    protected void onBindController(View view, GuideController controller) {
        // do nothing
    }

    /**
     * Hook to change the computed MarginInfo before it is applied to the layout params.
     */
    protected void adjustMargins(MarginInfo marginInfo, ViewGroup guideLayout, View view) {
        // do nothing
    }

    public final View createView(ViewGroup guideLayout, GuideController controller) {
        View view = LayoutInflater.from(guideLayout.getContext()).inflate(layoutRes, guideLayout, false);
        onViewInflated(view);
        onBindController(view, controller);
        // The cast assumes the guide layout is a FrameLayout, since inflating against a parent
        // creates layout params of that parent's type.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        MarginInfo marginInfo = computeMargins(gravity, guideLayout, view);
        Logger2.info(marginInfo.toString());
        adjustMargins(marginInfo, guideLayout, view);
        lp.gravity = marginInfo.gravity;
        // Margins are added rather than replaced, so any margins declared in the layout XML are
        // kept.
        lp.leftMargin += marginInfo.leftMargin;
        lp.topMargin += marginInfo.topMargin;
        lp.rightMargin += marginInfo.rightMargin;
        lp.bottomMargin += marginInfo.bottomMargin;
        view.setLayoutParams(lp);
        return view;
    }

    private MarginInfo computeMargins(int gravity, ViewGroup guideLayout, View view) {
        MarginInfo marginInfo = new MarginInfo();
        RectF targetRect = highLight.getRectF(guideLayout);
        switch (gravity) {
            // Above the target: the view is anchored to the parent's bottom, and its bottom margin
            // reaches up to the target's top. For example, parent height 1000, target top 300 and
            // padding 20 give bottomMargin 720, which puts the view's bottom 20 pixels above the
            // target.
            case Gravity.TOP:
                marginInfo.gravity = Gravity.BOTTOM;
                marginInfo.bottomMargin = (int)(guideLayout.getHeight() - targetRect.top + padding);
                marginInfo.leftMargin = (int)targetRect.left;
                break;
            // Below the target: gravity stays 0, so the view sits at the top-left and its top
            // margin pushes it below the target's bottom plus the padding.
            case Gravity.BOTTOM:
                marginInfo.topMargin = (int)(targetRect.bottom + padding);
                marginInfo.leftMargin = (int)targetRect.left;
                break;
            // Left of the target: the view is anchored right, so its right edge ends padding
            // pixels before the target's left edge.
            case Gravity.LEFT:
                marginInfo.gravity = Gravity.RIGHT;
                marginInfo.rightMargin = (int)(guideLayout.getWidth() - targetRect.left + padding);
                marginInfo.topMargin = (int) targetRect.top;
                break;
            case Gravity.RIGHT:
                marginInfo.leftMargin = (int)(targetRect.right + padding);
                marginInfo.topMargin = (int) targetRect.top;
                break;
        }
        return marginInfo;
    }

    public static class MarginInfo {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;
        public int gravity;

        @Override
        public String toString() {
            return "MarginInfo{" +
                    "leftMargin=" + leftMargin +
                    ", topMargin=" + topMargin +
                    ", rightMargin=" + rightMargin +
                    ", bottomMargin=" + bottomMargin +
                    ", gravity=" + gravity +
                    '}';
        }
    }
}
