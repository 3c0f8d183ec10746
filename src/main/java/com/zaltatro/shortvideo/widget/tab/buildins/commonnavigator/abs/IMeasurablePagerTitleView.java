package com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.abs;

/**
 * A tab title that knows the bounds of its text, for indicators that wrap the text.
 */
public interface IMeasurablePagerTitleView extends IPagerTitleView {

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
