package com.zaltatro.shortvideoapp;

/** Styleable arrays that custom views read by index; each points at the one R. */
public final class ViewAttrs {
    public static final class Styleable {
        public static final int[] FxCornerTextView = R.styleable.FxCornerTextView;
        public static final int[] StrokeTextView = R.styleable.StrokeTextView;
    }
}
