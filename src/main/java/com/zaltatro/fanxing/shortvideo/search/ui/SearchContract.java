package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.content.SharedPreferences;

import com.zaltatro.fanxing.shortvideo.search.entity.SearchResult;
import com.zaltatro.shortvideo.common.frame.IPresenter;

import java.util.List;

public interface SearchContract {
    /**
     * What a search host screen offers: its activity, preferences and a finishing check, plus
     * callbacks for results, loading state, hints and histories.
     */
    interface SearchHostView {
        Activity getActivity();

        void setFrom(int from);

        SharedPreferences getSharedPreferences(String name, int mode);

        void showResults(String source, SearchResult results, int type);

        void setLoading(boolean loading);

        boolean isFinishing();

        void showHints(String key, List<String> results);

        void showHistories(List<String> histories);

    }

    /**
     * Calls a host makes for searches, suggestions, filtering and the search history.
     */
    interface HistoryView extends IPresenter {
        void searchBeats(String source, int type, int start);

        void loadSuggestions(String key);

        void setFilter(int filter);

        void loadSearchHints(String source);

        List<String> loadHistory();

        void removeHistory(String source);

        void clearHistory();

        void searchAudio(String source, int type, int start);
    }
}
