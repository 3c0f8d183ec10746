package com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.base;

import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

/**
 * A tab title of the built-in kinds.
 */
public interface PagerTitle extends IMeasurablePagerTitleView {
}
