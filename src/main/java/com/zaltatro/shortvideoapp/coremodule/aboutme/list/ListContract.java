package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.shortvideo.common.frame.impl.LoadMoreView;

import java.util.List;

/**
 * The paged lists of the Me page and the message center: a presenter that loads pages
 * (ListPresenter, see BaseListPresenter) and the view that shows them (ListView2).
 */
public interface ListContract {

    /**
     * The list page. The presenter hands it pages through showList (onDataLoaded), the loading
     * state, errors and whether a next page exists.
     */
    interface ListView2<T> {

        /** Gets the presenter that loads this list. */
        void bindPresenter(Object presenter);

        /**
         * A page arrived: isRefresh means it replaces the list (the first page), else it is
         * appended. The list may be null.
         */
        void onDataLoaded(boolean isRefresh, List<T> list);

        void showLoading(boolean show);

        /**
         * Loading failed; reset tells whether it was the first page (so the error view replaces
         * the list) or a next page.
         */
        void showError(boolean reset, int code, String msg);

        Context getContext();

        /** True once the page is gone (no activity or it is finishing): results are dropped. */
        boolean isViewGone();

        default boolean isLoadMoreEnabled() {
            return true;
        }

        default void setHasNextPage(boolean hasNextPage) {
        }

        default void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        default boolean isPreloadEnabled() {
            return false;
        }

        /** The same as onDataLoaded. */
        default void showList(boolean reset, List<T> list) {
            onDataLoaded(reset, list);
        }

        /** The same as setHasNextPage. */
        default void setHasNext(boolean hasNext) {
            setHasNextPage(hasNext);
        }

        /** The same as onScrollStateChanged. */
        default void notifyScrollState(RecyclerView recyclerView, int newState) {
            onScrollStateChanged(recyclerView, newState);
        }
    }

    /**
     * Loads a list page by page for a ListView2.
     */
    interface ListPresenter extends LoadMoreView {

        /** Loads the first page (reset) or the next one. */
        void loadData(boolean reset);

        /** Loads the first page or, when there is one, the next. */
        void loadPage(boolean firstPage);

        void loadFirstPage(boolean cleanMode);

        boolean hasMore();

        boolean hasNextPage();

        boolean isLoadMoreEnabled();

        /** Whether the list is the logged-in user's own. */
        boolean isShowingSelf();

        boolean isSelf();

        boolean isHostState();

        /** Reads the page's arguments (KEY_KG_ID, KEY_SHOW_PAGE_IN_TYPE...). */
        void readArguments(Bundle arguments);

        /** Takes new arguments (another user) for the next load. */
        void updateArguments(Bundle arguments);

        /** The user whose list this is. */
        long getKugouId();

        /** Statistics type of the list: 1 own list, 2 another user's. */
        int getStatisticType();

        void restoreState(Bundle savedState);

        /** Ends the presenter: no result reaches the view any more. */
        void release();
    }
}
