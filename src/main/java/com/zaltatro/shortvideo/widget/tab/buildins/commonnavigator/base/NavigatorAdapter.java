package com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.base;

import android.content.Context;

import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.abs.CommonNavigatorAdapter;

/**
 * Navigator adapter that gives titles and indicators of the built-in kinds.
 */
public abstract class NavigatorAdapter extends CommonNavigatorAdapter {

    @Override
    public abstract PagerTitle getTitleView(Context context, int index);

    @Override
    public abstract PagerIndicator getIndicator(Context context);
}
