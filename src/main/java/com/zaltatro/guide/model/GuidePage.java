/*
 * Holds one page of a guide: the highlight areas, a background color, and whether a tap anywhere
 * may cancel the page. The fluent add methods build a ViewHighLight or RectHighLight and attach
 * the caller's options to it. If those options hold a RelativeGuide, they link it back to that
 * highlight so the guide can later place its view beside it. getRelativeGuides collects those
 * guides in the order their highlights were added.
 */
package com.zaltatro.guide.model;

import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.guide.listener.GuideOverlay;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {

    private Animation enterAnimation;
    private Animation exitAnimation;
    private int padding;
    private int[] margins;
    private List<HighLight> highLights = new ArrayList<>();
    private boolean everywhereCancelable = true;
    private GuideOverlay overlay;
    private int backgroundColor;

    public static GuidePage create() {
        return new GuidePage();
    }

    /**
     * Shorthand for a rectangle with no corner rounding and no padding around the view.
     */
    public GuidePage addViewHighLight(View targetView, HighLightOptions options) {
        return addViewHighLight(targetView, HighLight.Shape.RECTANGLE, 0, 0, options);
    }

    public GuidePage addViewHighLight(View targetView, HighLight.Shape shape, int round, int padding, HighLightOptions options) {
        ViewHighLight highLight = new ViewHighLight(targetView, shape, round, padding);
        // The back-link is required because RelativeGuide works out its placement from this
        // highlight's rectangle. Options with no relative guide skip this step, and null options
        // are stored as they are.
        if (options != null && options.relativeGuide != null) {
            options.relativeGuide.highLight = highLight;
        }
        highLight.setOptions(options);
        highLights.add(highLight);
        return this;
    }

    /**
     * Shorthand for a rectangle with no rounding; the rect is used exactly as given, with no
     * padding.
     */
    public GuidePage addRectHighLight(RectF rect, HighLightOptions options) {
        return addRectHighLight(rect, HighLight.Shape.RECTANGLE, 0, options);
    }

    public GuidePage addRectHighLight(RectF rect, HighLight.Shape shape, int round, HighLightOptions options) {
        RectHighLight highLight = new RectHighLight(rect, shape, round);
        if (options != null && options.relativeGuide != null) {
            options.relativeGuide.highLight = highLight;
        }
        highLight.setOptions(options);
        highLights.add(highLight);
        return this;
    }

    public GuidePage setEverywhereCancelable(boolean everywhereCancelable) {
        this.everywhereCancelable = everywhereCancelable;
        return this;
    }

    public GuidePage setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public boolean isEverywhereCancelable() {
        return everywhereCancelable;
    }

    /**
     * Returns the page's own list, so changes made by the caller change this page.
     */
    public List<HighLight> getHighLights() {
        return highLights;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getPadding() {
        return padding;
    }

    public int[] getMargins() {
        return margins;
    }

    public GuideOverlay getOverlay() {
        return overlay;
    }

    public Animation getEnterAnimation() {
        return enterAnimation;
    }

    public Animation getExitAnimation() {
        return exitAnimation;
    }

    /**
     * Builds a new list on each call and skips highlights whose options are null or hold no
     * relative guide. For example, three highlights where only the second has a guide give a
     * one-element list.
     */
    public List<RelativeGuide> getRelativeGuides() {
        List<RelativeGuide> relativeGuides = new ArrayList<>();
        for (HighLight highLight : highLights) {
            HighLightOptions options = highLight.getOptions();
            if (options == null || options.relativeGuide == null) {
                continue;
            }
            relativeGuides.add(options.relativeGuide);
        }
        return relativeGuides;
    }

}
