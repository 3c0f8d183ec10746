package com.zaltatro.svmontage.module.player.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.widget.DkPullToRefreshLayout;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.feature.Resettable;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;

/**
 * Pull-to-refresh over the bunch-video pager: pulling down on the first video asks the pager
 * presenter for fresh recommendations (event 2000); the spinner stops when loading ends (5015).
 * A locked store (one user's list) cannot be refreshed.
 */
public class BunchVideoPresenter extends BasePresenter implements Resettable {

    private DkPullToRefreshLayout refreshLayout;

    public BunchVideoPresenter(Facade facade) {
        super(facade);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        View found = view instanceof DkPullToRefreshLayout ? view : view.findViewById(R.id.bunchvideo_refresh_layout);
        if (!(found instanceof DkPullToRefreshLayout)) {
            return;
        }
        refreshLayout = (DkPullToRefreshLayout) found;
        BunchVideoStore store = facade.getService(BunchVideoStore.class);
        refreshLayout.setSinglePlayer(store == null || store.isLocked());
        refreshLayout.setOnRefreshListener(new DkPullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                facade.dispatchEvent(2000, null);
            }

            @Override
            public void onRefreshFinished() {
                refreshLayout.setRefreshing(false);
            }
        });
        updateCanRefresh();
    }

    @Override
    public void onEvent(int type, Bundle args) {
        switch (type) {
            case 5004:
            case 5020:
                updateCanRefresh();
                break;
            case 5015:
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                updateCanRefresh();
                break;
            case 5010:
                if (refreshLayout != null && args != null) {
                    refreshLayout.setLoopMode(args.getBoolean("extra_key_boolean"));
                }
                break;
            default:
                break;
        }
    }

    /** Only the first video of an unlocked list can be pulled down. */
    private void updateCanRefresh() {
        if (refreshLayout == null) {
            return;
        }
        BunchVideoStore store = facade.getService(BunchVideoStore.class);
        boolean top = store != null && !store.isLocked() && store.getCurrentIndex() == 0;
        refreshLayout.setCanRefreshTop(top);
    }

    /**
     * The facade keys presenters by their feature interface; resetting stops the spinner.
     */
    @Override
    public void reset() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
