/*
 * Shows the tip view when event 64 arrives; the view is given the data provider at construction
 * and nothing else is kept.
 */
package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.videoedit.contract.tip.TipPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.tip.TipView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;

public class TipPresenterImpl extends VideoEditBasePresenter implements TipPresenter {

    private TipView view;

    public TipPresenterImpl(TipView view, VideoEditView dataProvider, PresenterDispatcher presenterManager) {
        super(view, dataProvider, presenterManager);
        this.view = view;
        this.view.setDataProvider(dataProvider);
    }

    @Override
    public void onEvent(int eventId, Bundle bundle) {
        switch (eventId) {
            case 64:
                // view comes from the constructor argument, so this check only matters if null was
                // passed in.
                if (view != null) {
                    view.show();
                }
                break;
        }
    }

}
