package com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.abs;

/**
 * A tab title: told when it is selected or deselected, and how far a scroll has entered or
 * left it.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /**
     * The page is being left; leavePercent goes 0 to 1.
     */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /**
     * The page is being entered; enterPercent goes 0 to 1.
     */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
