package com.zaltatro.shortvideoapp.module.player.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.widget.DkPullToRefreshLayout;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;

/**
 * Pull-to-refresh over the feed: pulling down on the first video asks the pager for a fresh feed
 * (event 2000); the spinner stops when loading ends (117).
 */
public class PullRefreshPresenter extends BasePresenter implements PlayerContracts.ViewResetPresenter {

    private DkPullToRefreshLayout refreshLayout;

    public PullRefreshPresenter(Facade facade) {
        super(facade);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        if (!(view instanceof DkPullToRefreshLayout)) {
            return;
        }
        refreshLayout = (DkPullToRefreshLayout) view;
        PlayerCacheService cache = facade.getService(PlayerCacheService.class);
        refreshLayout.setSinglePlayer(cache != null && cache.isSinglePlayer());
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
            case 103:
                updateCanRefresh();
                break;
            case 117:
                reset();
                updateCanRefresh();
                break;
            default:
                break;
        }
    }

    /** Only the first video of the home feed can be pulled down. */
    private void updateCanRefresh() {
        if (refreshLayout == null) {
            return;
        }
        PlayerCacheService cache = facade.getService(PlayerCacheService.class);
        boolean top = cache != null && !cache.isSinglePlayer() && cache.getCurrentIndex() == 0;
        refreshLayout.setCanRefreshTop(top);
    }

    @Override
    public void reset() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
