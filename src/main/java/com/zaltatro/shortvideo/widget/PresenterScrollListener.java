/*
 * Bridges LoadMoreScrollListener to a LoadMoreView presenter held weakly. RecyclerView state
 * changes are passed on, and both passing the threshold and a timer tick set the presenter's
 * loading-more flag. Each callback first checks isPresenterGone, so a collected or released
 * presenter is skipped.
 */
package com.zaltatro.shortvideo.widget;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.shortvideo.common.frame.impl.LoadMoreView;

import java.lang.ref.WeakReference;

/**
 * Forwards scroll and load-more events to a weakly held presenter.
 */
public class PresenterScrollListener<P extends LoadMoreView> extends LoadMoreScrollListener {
    private WeakReference<P> presenterRef;

    public PresenterScrollListener(Activity activity, P presenter) {
        super(activity);
        presenterRef = new WeakReference<>(presenter);
    }

    @Override
    protected void onRecyclerScrollStateChanged(RecyclerView recyclerView, int newState) {
        P presenter = presenterRef.get();
        if (!isPresenterGone()) {
            presenter.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    protected void onLoadMore() {
        P presenter = presenterRef.get();
        // Passing the threshold asks the presenter for the next page unless one is loading.
        if (!isPresenterGone() && !presenter.isLoadingMore()) {
            presenter.setLoadingMore(true);
        }
    }

    /**
     * Gone means there is no reference, the presenter was collected, or it reports isReleased.
     */
    public boolean isPresenterGone() {
        if (presenterRef != null) {
            P Presenter = presenterRef.get();
            return Presenter == null || Presenter.isReleased();
        }
        return true;
    }

    @Override
    protected void onTimerTick() {
        P presenter = presenterRef.get();
        // Unlike onLoadMore, a tick sets the flag even while a load is already running.
        if(!isPresenterGone()){
            presenter.setLoadingMore(true);
        }
    }
}
