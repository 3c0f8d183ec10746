package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

/**
 * The picker's Fresco image view: the app's SVFrescoImageView.
 */
public class FrescoImageView extends SVFrescoImageView {

    public FrescoImageView(Context context) {
        super(context);
    }

    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
