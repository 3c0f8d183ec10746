package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Image view backed by Fresco. Covers and avatars are loaded into it either through Fresco
 * (setImageURI) or through the app's image loader, which sets the bitmap or drawable directly.
 */
public class SVFrescoImageView extends SimpleDraweeView {

    public SVFrescoImageView(Context context) {
        super(context);
    }

    public SVFrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVFrescoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
