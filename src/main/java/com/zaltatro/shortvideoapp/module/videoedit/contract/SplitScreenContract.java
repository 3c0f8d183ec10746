package com.zaltatro.shortvideoapp.module.videoedit.contract;

import com.zaltatro.shortvideoapp.module.videoedit.contract.bottombar.BottomBarPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.bottombar.BottomBarView;

/**
 * The split-screen panel of the edit page and its presenter.
 */
public interface SplitScreenContract {

    interface SplitScreenView extends BottomBarView {

        void hide();
    }

    interface SplitScreenPresenter extends BottomBarPresenter {

        /** The panel is opened (true) or closed. */
        void setPanelShowing(boolean showing);

        /** Redraws the preview with the split-screen settings. */
        void updatePreview();

        void onConfirm();

        void onCancel();
    }
}
