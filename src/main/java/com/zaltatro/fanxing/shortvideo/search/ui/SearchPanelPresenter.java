package com.zaltatro.fanxing.shortvideo.search.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.search.store.KeywordStore;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;

/**
 * Connects the edit box controller to the page events.
 */
public class SearchPanelPresenter extends BasePresenter implements SearchPageContract.SearchBarView {
    protected SearchPageContract.SearchEditView hintPresenter;
    private KeywordStore searchModel;

    public SearchPanelPresenter(Facade f) {
        super(f);
        this.hintPresenter = new SearchEditController(f.getActivity(), this);
        this.searchModel = facade.getService(KeywordStore.class);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        hintPresenter.onViewClick(v);
    }

    @Override
    public void onEvent(int event, Bundle bundle) {
        super.onEvent(event, bundle);
        switch (event) {
            case 2505:
                // 2505 brings a keyword chosen elsewhere, so the edit box shows it. This handler
                // needs a non-null bundle.
                hintPresenter.setText(bundle.getString("extra_key_string"));
                break;
        }
    }

    @Override
    public void resetSearch() {
        // Reset and cancel both send 2502, which hides the results and shows the hot hint panel.
        facade.dispatchEvent(2502, null);
    }

    /**
     * The search box submitted a keyword: it is searched like a picked keyword.
     */
    @Override
    public void search(String keyword) {
        onKeywordClick(keyword);
    }

    @Override
    public void loadSuggestions(String keyword) {
        Bundle b = new Bundle();
        b.putString("extra_key_string", keyword);
        // 2503 comes first to show the hint panel in search mode, then 2504 carries the text to
        // fetch suggestions.
        facade.dispatchEvent(2503, null);
        facade.dispatchEvent(2504, b);
    }

    @Override
    public void onKeywordClick(String keyword) {
        // The keyword is stored before 2501 because its receivers read it from the store.
        searchModel.setKeyword(keyword);
        facade.dispatchEvent(2501, null);
    }

    @Override
    public void cancelSearch() {
        facade.dispatchEvent(2502, null);
    }

    @Override
    public void closeSearch() {
        facade.getActivity().finish();
    }

    /**
     * The box was cleared: back to the hot hint panel.
     */
    @Override
    public void onClear() {
        resetSearch();
    }

    /**
     * The text became empty: no suggestions to show, back to the hot hint panel.
     */
    @Override
    public void hideHints() {
        resetSearch();
    }

    @Override
    public void cancel() {
        cancelSearch();
        onSearchCancel();
    }

    /**
     * The box got the focus: the hint panel shows in search mode.
     */
    @Override
    public void onSearchFocus() {
        facade.dispatchEvent(2503, null);
    }

    @Override
    public void onSearchCancel() {
    }
}
