/*
 * Forwards view clicks and message 111 to an exit-guide view that it creates itself, passing
 * itself in as the host that the view checks before showing.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;

public class ExitGuidePresenter extends BasePresenter implements PlayerContracts.ExitGuideHost {
    private PlayerContracts.ExitGuideView guideView;

    public ExitGuidePresenter(Facade facade) {
        super(facade);
        guideView = new ExitGuideViewImpl(facade, this);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // The view must receive this click first so it can find its stub. Before that, show()
        // returns without doing anything.
        guideView.onViewClick(view);
    }

    @Override
    public void onEvent(int messageCode, Bundle arguments) {
        switch (messageCode) {
            case 111:
                showExitGuide();
                break;
        }
    }

    private void showExitGuide() {
        guideView.show();
    }
}
