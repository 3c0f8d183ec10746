package com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.abs;

import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * The selection mark under (or over) the tabs.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<PositionData> dataList);
}
