package com.zaltatro.shortvideoapp.module.panel;

/**
 * A paged bottom panel (stickers, filters...) and the presenter that answers its paging.
 */
public interface PanelContract {

    interface PanelPresenter {
        /** The panel was closed. */
        void onClose();

        /** An item of the current page was picked. */
        void selectItem(int which);

        void onPageSelected(int position);

        void onPageScrolled(int index, float offset, int offsetPixels, int direction);
    }
}
