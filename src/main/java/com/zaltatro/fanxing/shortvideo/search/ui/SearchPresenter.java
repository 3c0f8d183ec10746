/*
 * Relays page events to the result tabs in SearchTabsView, using the keyword held in the shared
 * KeywordStore. Event 2501 shows the tabs and searches that keyword, 2502 and 2503 hide them, and
 * 2506 passes hot-word data to them. All events are ignored once the host is finishing.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.search.store.KeywordStore;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchHotEntity;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;

public class SearchPresenter extends BasePresenter implements SearchPageContract.KeywordListener {
    private SearchPageContract.SearchResultView tabsPresenter;
    private KeywordStore searchModel;
    private int from;

    public SearchPresenter(Facade f, int from) {
        super(f);
        this.searchModel = facade.getService(KeywordStore.class);
        this.from = from;
    }

    @Override
    public void onCreate() {
        // The tabs view is built here rather than in the constructor, so onViewClick and onEvent
        // need onCreate to have run; from sets the tab order.
        tabsPresenter = new SearchTabsView(facade.getActivity(), this, from);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        tabsPresenter.onViewClick(v);
    }

    @Override
    public void onEvent(int event, Bundle bundle) {
        if (!facade.isFinishing()) {
            switch (event) {
                case 2501://显示
                    tabsPresenter.show();
                    tabsPresenter.searchKeyword(searchModel.getKeyword());
                    break;
                case 2502://隐藏
                    tabsPresenter.hide();
                    break;
                case 2503://隐藏
                    tabsPresenter.hide();
                    break;
                case 2506://热词
                    SearchHotEntity entity = (SearchHotEntity) bundle.get("KEY_SEARCH_HOT_INFO");
                    tabsPresenter.showHotInfo(entity);
                    break;
            }
        }
    }

    /**
     * Called for a hot tag tapped in a result tab: the box text is set through 2505 before 2501
     * runs the search.
     */
    @Override
    public void search(String keyword) {
        searchModel.setKeyword(keyword);
        Bundle b = new Bundle();
        b.putString("extra_key_string", keyword);
        facade.dispatchEvent(2505, b);
        facade.dispatchEvent(2501, null);
    }

}
