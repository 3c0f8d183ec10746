package com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.base;

import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * An indicator of the built-in kinds.
 */
public interface PagerIndicator extends IPagerIndicator {
}
