/*
 * Per-highlight settings: a click listener, a RelativeGuide, a show callback, and a flag to
 * recompute a view's location on every query. The Builder fills a single instance, and build
 * returns that same instance.
 */
package com.zaltatro.guide.model;

import android.view.View;

import com.zaltatro.guide.listener.GuideHighlightDrawer;

public class HighLightOptions {
    public View.OnClickListener onClickListener;
    public RelativeGuide relativeGuide;
    public GuideHighlightDrawer onShowListener;
    /**
     * Read by ViewHighLight.getRectF; the Builder has no setter for it, so it must be set on the
     * field directly.
     */
    public boolean refreshLocation;


    public static class Builder {
        private HighLightOptions options = new HighLightOptions();

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            options.onClickListener = onClickListener;
            return this;
        }

        public Builder setRelativeGuide(RelativeGuide relativeGuide) {
            options.relativeGuide = relativeGuide;
            return this;
        }

        public Builder setOnShowListener(GuideHighlightDrawer onShowListener) {
            options.onShowListener = onShowListener;
            return this;
        }

        public HighLightOptions build() {
            return options;
        }
    }
}
