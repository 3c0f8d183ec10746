package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.fanxing.shortvideo.search.entity.SearchResult;
import com.zaltatro.shortvideo.common.frame.IPresenter;

import java.util.List;

/**
 * The song / beat search page (SVSearchActivity) and its presenter (SearchPresenter2). Each side
 * calls some members of the other by other names; those are defaults here.
 */
public interface SearchContract {

    /**
     * The search page.
     */
    interface SearchHostView {
        Activity getActivity();

        SharedPreferences getSharedPreferences(String name, int mode);

        boolean isFinishing();

        /**
         * Shows a state of the page: 1 results, 2 history and hints, 3 nothing found.
         */
        void showPage(int page);

        void showLoading(boolean loading);

        void onHints(String keyword, List<String> hints);

        void onSearchResult(String keyword, SearchResult result, int source);

        void onHistories(List<String> histories);

        // ---- the names the presenter uses

        default Context getContext() {
            return getActivity();
        }

        default void setLoading(boolean loading) {
            showLoading(loading);
        }

        default void showState(int state) {
            showPage(state);
        }

        default void showHints(String keyword, List<String> hints) {
            onHints(keyword, hints);
        }

        default void showHistories(List<String> histories) {
            onHistories(histories);
        }

        default void showResult(String keyword, SearchResult result, int source) {
            onSearchResult(keyword, result, source);
        }

        default void showResults(String keyword, SearchResult result, int source) {
            onSearchResult(keyword, result, source);
        }
    }

    /**
     * The presenter: searches songs and beats, suggestions while typing, and the search history.
     */
    interface HistoryView extends IPresenter {
        void searchBeats(String keyword, int page, int source);

        void searchAudio(String keyword, int page, int source);

        void loadSuggestions(String keyword);

        void setFilter(int filter);

        void loadSearchHints(String keyword);

        List<String> loadHistory();

        void removeHistory(String keyword);

        void clearHistory();

        // ---- the names the page uses

        default void searchBeat(String keyword, int page, int source) {
            searchBeats(keyword, page, source);
        }

        default void setAudioFilter(int filter) {
            setFilter(filter);
        }

        /**
         * Suggestions for a song keyword.
         */
        default void queryHints(String keyword) {
            loadSuggestions(keyword);
        }

        /**
         * Suggestions for a beat keyword.
         */
        default void queryBeatHints(String keyword) {
            loadSearchHints(keyword);
        }

        default List<String> getHistories() {
            return loadHistory();
        }

        default void deleteHistory(String keyword) {
            removeHistory(keyword);
        }

        default void clearHistories() {
            clearHistory();
        }
    }
}
