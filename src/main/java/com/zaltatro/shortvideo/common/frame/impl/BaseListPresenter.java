/*
 * Base for list presenters: it holds the paged view and counts as released once that view is null
 * or destroyed. It exposes a loadingMore flag that subclasses set, and leaves its scroll and
 * state-restore hooks as empty defaults.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

/**
 * 列表定义
 */
public abstract class BaseListPresenter<T> implements PresenterContracts.PresenterContract {

    protected PresenterContracts.ListContract<T> view;
    protected boolean loadingMore = false;

    @Override
    public boolean isReleased() {
        return view == null || view.isDestroyed();
    }

    @Override
    public boolean isLoadingMore() {
        return loadingMore;
    }

    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {

    }


    @Override
    public void restoreState(Bundle savedInstanceState) {

    }
}
