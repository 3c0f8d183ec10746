package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import com.zaltatro.shortvideoapp.module.videoedit.contract.SplitScreenContract;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;

/**
 * Presenter of the split-screen panel: the picture bar's work, with the panel's confirm and
 * cancel mapped onto applying to all clips or to the current one.
 */
public class SplitScreenPresenterImpl extends BottomBarPresenterImpl implements SplitScreenContract.SplitScreenPresenter {

    public SplitScreenPresenterImpl(SplitScreenContract.SplitScreenView view, VideoEditView dataProvider, PresenterDispatcher dispatcher) {
        super(view, dataProvider, dispatcher);
    }

    @Override
    public void setPanelShowing(boolean showing) {
        setSplitScreenShown(showing);
    }

    @Override
    public void updatePreview() {
        refreshSplitScreen();
    }

    /**
     * The panel stores the choice first; "apply to all" is on when the provider's split screen
     * is enabled.
     */
    @Override
    public void onConfirm() {
        setSplitScreenShown(false);
        if (dataProvider.isSplitScreenEnabled()) {
            applyToAll();
        } else {
            applyToCurrent();
        }
    }

    @Override
    public void onCancel() {
        setSplitScreenShown(false);
        applyToCurrent();
    }
}
