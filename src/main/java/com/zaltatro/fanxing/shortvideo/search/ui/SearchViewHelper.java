/*
 * Builds the search screen's network presenter, which registers an in-memory keyword store plus
 * panel, history and search presenters; only the search presenter receives the caller's from
 * value.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.search.store.MemoryKeywordStore;
import com.zaltatro.shortvideoapp.common.presenter.NetworkPresenter;

/**
 * 搜索模块核心代码实现
 */
public class SearchViewHelper extends NetworkPresenter {

    public SearchViewHelper(Activity activity,int from) {
        super(activity);
        registerService(new MemoryKeywordStore());
        registerPresenter(new SearchPanelPresenter(this));
        registerPresenter(new SearchHistoryPresenter(this));
        registerPresenter(new SearchPresenter(this,from));
    }
}
