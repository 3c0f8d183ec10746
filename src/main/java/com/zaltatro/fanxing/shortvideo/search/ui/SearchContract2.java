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
    interface KeywordListener extends Presenter {
        void onKeyword(String keyword);
    }

    interface SearchBaseView extends ViewListener {

    }

    interface SearchEditView extends ViewListener {
        void setText(String text);

        void setHint(String hint);
    }

    interface SearchHistoryView extends Presenter {
        void loadHints(String keyword);

        List<String> loadHistory();

        void saveHistory(String keyword);

        void clearHistory();

        void loadHotWords();
    }

    interface SearchResultView extends ViewListener {
        void show();

        void showHotInfo(SearchHotEntity entity);

        void searchKeyword(String keyword);

        void hide();
    }

    interface SearchFragmentView extends SearchResultView {
        void attach(FragmentManager fm, View searchBar);

        void createFragments();

        void release();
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
