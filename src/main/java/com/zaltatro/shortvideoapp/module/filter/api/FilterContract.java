/*
 * Defines the two-way link between filter panels and the object that owns filter state: panels
 * implement the listener and register through setListener, while the presenter takes page and item
 * events and reports selections back.
 */
package com.zaltatro.shortvideoapp.module.filter.api;

import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.shortvideo.common.frame.Identifiable;

public interface FilterContract {

    interface FilterListener extends Identifiable {

        void onFilterSelected(int position);

        void onPositionReset(int position);
    }

    interface FilterPresenter {

        /**
         * direction is one of the DIRECTION_SAME or DIRECTION_CHANGE codes from
         * ScrollFilterDelegate.
         */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels, int direction);

        void setListener(FilterListener listener);

        void onPageSelected(int position);

        boolean isFilterEnabled();

        void selectItem(int position);

        FilterController getFilterController();

        int getSelectedPosition();
    }


}
