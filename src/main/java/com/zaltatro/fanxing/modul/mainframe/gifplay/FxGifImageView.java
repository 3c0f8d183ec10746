/*
 * Fresco SimpleDraweeView subclass that adds nothing and only passes its constructor arguments
 * through; with no Context-only constructor, it can only be built with attributes, as during XML
 * inflation.
 */
package com.zaltatro.fanxing.modul.mainframe.gifplay;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class FxGifImageView extends SimpleDraweeView {
    public FxGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxGifImageView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }
}
