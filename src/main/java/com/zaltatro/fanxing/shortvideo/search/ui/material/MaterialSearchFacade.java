/*
 * Builds the material search screen: an activity-bound facade with one in-memory keyword store
 * shared by the search-bar, history and result presenters, two of which also receive the content
 * view.
 */
package com.zaltatro.fanxing.shortvideo.search.ui.material;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.search.store.MemoryKeywordStore;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2;
import com.zaltatro.shortvideoapp.common.presenter.NetworkPresenter;

public class MaterialSearchFacade extends NetworkPresenter {
    public MaterialSearchFacade(Activity activity, SearchContract2.SearchFragmentView contentView) {
        super(activity);
        // Registered before the presenters, because the history and result presenter constructors
        // look up KeywordStore.
        registerService(new MemoryKeywordStore());
        registerPresenter(new MaterialTagsPresenter(this, contentView));
        registerPresenter(new MaterialHistoryPresenter(this));
        registerPresenter(new MaterialResultPresenter(this, contentView));
    }
}
