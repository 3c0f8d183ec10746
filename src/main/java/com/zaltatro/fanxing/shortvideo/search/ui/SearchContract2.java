package com.zaltatro.fanxing.shortvideo.search.ui;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.search.entity.SearchHotEntity;
import com.zaltatro.shortvideoapp.common.presenter.Presenter;
import com.zaltatro.shortvideoapp.common.presenter.ViewListener;

import java.util.List;

/**
 * View and presenter contracts for the search screen. Interfaces extending ViewListener are
 * implemented by views, those extending Presenter by presenters.
 */
public interface SearchContract2 {
    /**
     * Runs a search for a keyword (material search: stores it and tells the other presenters).
     */
    interface KeywordListener extends Presenter {
        void onKeywordSearch(String keyword);

        default void onKeyword(String keyword) {
            onKeywordSearch(keyword);
        }
    }

    interface SearchBaseView extends ViewListener {

    }

    interface SearchEditView extends ViewListener {
        void setText(String text);

        void setHint(String hint);
    }

    /**
     * The hint panel's presenter (history, hot words, picking a keyword), as on the main search
     * page.
     */
    interface SearchHistoryView extends SearchPageContract.SearchHistoryView {
    }

    interface SearchResultView extends ViewListener {
        void show();

        void showHotInfo(SearchHotEntity entity);

        void searchKeyword(String keyword);

        void hide();
    }

    /**
     * The material results shown under the material search bar (svmontage's
     * SearchMaterialFragment). The first group is what the results page implements; the second
     * is what the material search presenters call.
     */
    interface SearchFragmentView {
        /**
         * Puts the results page into the result container under targetView.
         */
        void showIn(FragmentManager manager, View targetView);

        /**
         * Loads the results for the keyword.
         */
        void onSearchKeyword(String keyword);

        void onHotEntitySelected(SearchHotEntity entity);

        /**
         * Resumes the results and loads them.
         */
        void startLoad();

        /**
         * Pauses the results' loading.
         */
        void stopLoad();

        /**
         * Shows the results page (and resumes it).
         */
        void setupAdapter();

        /**
         * Hides the results page (and pauses it).
         */
        void hideLoading();

        // ---- the names the material search presenters use

        default void attachResultView(FragmentManager manager, View layout) {
            showIn(manager, layout);
        }

        /**
         * A new search: the running load stops before the keyword's results load.
         */
        default void clearResult() {
            stopLoad();
        }

        default void showResult(String keyword) {
            setupAdapter();
            onSearchKeyword(keyword);
        }

        /**
         * The history or hot words panel is shown instead of the results.
         */
        default void showHistory() {
            hideLoading();
        }

        /**
         * The search field got focus: the hint panel covers the results.
         */
        default void showTags() {
            hideLoading();
        }

        /**
         * The search was cancelled: the results come back.
         */
        default void hideTags() {
            setupAdapter();
        }
    }

    /**
     * Called by SearchEditController: suggestions for non-empty typed text, the clear icon, a
     * trimmed non-empty keyword on submit, hiding hints when the text becomes empty, and the
     * cancel button.
     */
    interface SearchBarView extends Presenter {
        void loadSuggestions(String keyword);

        void onClear();

        void search(String keyword);

        void hideHints();

        void cancel();
    }
}
