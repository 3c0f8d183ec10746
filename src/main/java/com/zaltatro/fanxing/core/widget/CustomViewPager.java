package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The players' view pager: {@link com.zaltatro.fanxing.common.widget.CustomViewPager}. */
public class CustomViewPager extends com.zaltatro.fanxing.common.widget.CustomViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
