/*
 * Adapts the screen's RefreshView calls to an AudioContentView that it builds and owns. Refreshing
 * sets the active flag on the tab fragments, and showLoading asks the view to reset for a changed
 * audio type. Events 1506 and 1509 switch the pager tab and start a pull-to-refresh.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;

public class AudioContentPresenter extends BasePresenter implements AudioListContract.RefreshView {
    private AudioListContract.ListPresenter contentView;

    public AudioContentPresenter(Facade facade) {
        super(facade);
        contentView = new AudioContentView(facade, this);
    }

    @Override
    public void onViewClick(View rootView) {
        super.onViewClick(rootView);
        contentView.onViewClick(rootView);
    }

    @Override
    public void setRefreshing(boolean isRefresh) {
        if (contentView != null) {
            contentView.setLoadingEnabled(isRefresh);
        }
    }

    @Override
    public void showLoading() {
        if (contentView != null) {
            contentView.reset();
        }
    }

    @Override
    public void onEvent(int what, Bundle msg) {
        switch (what) {
            case 1506:
                // The index comes from the pager's own page change, which dispatches 1506 under
                // the same key.
                int index = msg.getInt("extra_key_int");
                contentView.selectTab(index);
                break;
            case 1509:
                contentView.refresh();
                break;
        }
    }
}
