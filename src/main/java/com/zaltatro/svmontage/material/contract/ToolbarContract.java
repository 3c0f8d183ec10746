/*
 * Defines both sides of the toolbar: a listener told to refresh, take new data, select a position,
 * close the catalog or finish, and a controller used to reset, enable, disable, hide, show and
 * display a message.
 */
package com.zaltatro.svmontage.material.contract;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.svmontage.material.presenter.PresenterEventListener;

public interface ToolbarContract {

    interface ToolbarListener extends BaseView<Presenter> {

        boolean isEnabled();

        void onRefresh();

        void onDataChanged(MaterialDataSource mDataSource);

        void onSelect(int position);

        /** Closes the catalog panel (toolbar event 2). */
        void onCatalogClose();

        void onDone();
    }

    interface ToolbarController extends PresenterEventListener {

        void reset();

        void disable();

        void enable();

        void hide();

        boolean isVisible();

        void show();

        /**
         * Takes both a resource id and a text string for the message.
         */
        void showMessage(int resId, String text);
    }
}
