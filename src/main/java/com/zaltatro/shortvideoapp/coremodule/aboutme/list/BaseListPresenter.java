package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

/**
 * Base of the paged list presenters. It keeps the view, the arguments, the page last loaded, the
 * loading flag and whether there is a next page. A subclass implements loadData: it asks
 * resolvePage(reset) for the page to load (which marks the load as running), and on the answer
 * calls finishLoading, setPage, sets hasNext and hands the list to the view.
 */
public abstract class BaseListPresenter<T> implements ListContract.ListPresenter {

    protected ListContract.ListView2<T> view;
    /** The same view as {@link #view}. */
    protected ListContract.ListView2<T> listView;
    protected Bundle arguments;
    protected boolean hasNext = true;

    private int page = 0;
    private boolean loading = false;
    private boolean loadingMore = false;
    private boolean released = false;

    public BaseListPresenter(ListContract.ListView2<T> view, Bundle arguments) {
        this.view = view;
        this.listView = view;
        this.arguments = arguments;
        // The view learns which presenter loads it (ListView2.bindPresenter).
        if (view != null) {
            view.bindPresenter(this);
        }
        readArguments(arguments);
        onInit(arguments);
    }

    /** Reads the arguments; called from the constructor and updateArguments. */
    @Override
    public void readArguments(Bundle arguments) {
    }

    /** Called once from the constructor after readArguments. */
    public void onInit(Bundle params) {
    }

    @Override
    public void updateArguments(Bundle arguments) {
        this.arguments = arguments;
        readArguments(arguments);
    }

    @Override
    public void loadData(boolean reset) {
        // Subclasses that page override this; a list without paging loads in loadFirstPage.
        if (reset) {
            finishLoading();
        }
    }

    @Override
    public void loadPage(boolean firstPage) {
        if (firstPage) {
            loadFirstPage(true);
        } else if (hasMore() && !isLoading() && !isReleased()) {
            loadData(false);
        }
    }

    @Override
    public void loadFirstPage(boolean cleanMode) {
        loadData(true);
    }

    /**
     * The page to ask for: 1 for a reset, else the one after the last loaded. Marks a load as
     * running until finishLoading.
     */
    protected int resolvePage(boolean reset) {
        loading = true;
        loadingMore = !reset;
        return reset ? 1 : page + 1;
    }

    protected void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public boolean isLoading() {
        return loading;
    }

    /** The same as isLoading. */
    public boolean isRequesting() {
        return loading;
    }

    protected void finishLoading() {
        loading = false;
        loadingMore = false;
    }

    /** The same as finishLoading. */
    protected void onRequestFinished() {
        finishLoading();
    }

    /** Marks a load as running (for presenters that do not go through resolvePage). */
    protected void onRequestStarted() {
        loading = true;
    }

    @Override
    public boolean hasMore() {
        return hasNext;
    }

    @Override
    public boolean hasNextPage() {
        return hasMore();
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return hasMore();
    }

    @Override
    public boolean isShowingSelf() {
        return false;
    }

    @Override
    public boolean isSelf() {
        return isShowingSelf();
    }

    @Override
    public boolean isHostState() {
        return isShowingSelf();
    }

    @Override
    public long getKugouId() {
        return arguments != null ? arguments.getLong("KEY_KG_ID", 0) : 0;
    }

    @Override
    public int getStatisticType() {
        return isShowingSelf() ? 1 : 2;
    }

    @Override
    public void restoreState(Bundle savedState) {
        if (savedState != null) {
            updateArguments(savedState);
        }
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public boolean isReleased() {
        return released || view == null || view.isViewGone();
    }

    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {
        if (view != null) {
            view.onScrollStateChanged(rv, newState);
        }
    }

    /**
     * true asks for the next page (when there is one and no load runs).
     */
    @Override
    public void setLoadingMore(boolean isLoadingMore) {
        if (isLoadingMore && !loading && hasMore() && isLoadMoreEnabled() && !isReleased()
                && (view == null || view.isLoadMoreEnabled())) {
            loadData(false);
        }
    }

    /** Whether a next page is being loaded. */
    @Override
    public boolean isLoadingMore() {
        return loading && loadingMore;
    }
}
