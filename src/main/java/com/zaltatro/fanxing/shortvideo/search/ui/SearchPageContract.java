package com.zaltatro.fanxing.shortvideo.search.ui;

import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.Presenter;

import java.util.List;

/**
 * The parts of the global search page (SVSearchNewActivity) and how they talk: the search bar,
 * the hint panel with history and hot words, and the result tabs. They exchange page events
 * through the facade and the typed keyword through the KeywordStore service.
 */
public class SearchPageContract {

    /**
     * The hint panel's view.
     */
    public interface SearchBaseView {
        void initViews(View v);
    }

    /**
     * The edit box of the search bar.
     */
    public interface SearchEditView extends SearchContract2.SearchEditView {
    }

    /**
     * The search bar's presenter: suggestions while typing, the search itself, cancel and close.
     */
    public interface SearchBarView extends SearchContract2.SearchBarView {
        void resetSearch();

        void onKeywordClick(String keyword);

        void cancelSearch();

        void closeSearch();

        void onSearchFocus();

        void onSearchCancel();
    }

    /**
     * The hint panel's presenter: history, hot words and picking a keyword.
     */
    public interface SearchHistoryView extends Presenter {
        List<String> loadHistory();

        void clearHistory();

        void removeHistory(String keyword);

        void loadHotWords();

        void onKeywordClick(String keyword);
    }

    /**
     * The result tabs.
     */
    public interface SearchResultView extends SearchContract2.SearchResultView {
    }

    /**
     * Runs a search for a keyword picked in the result tabs (a hot tag).
     */
    public interface KeywordListener extends Presenter {
        void search(String keyword);
    }
}
