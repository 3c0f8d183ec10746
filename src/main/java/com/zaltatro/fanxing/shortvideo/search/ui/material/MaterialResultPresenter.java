/*
 * Ties the result area of the shared content view to facade events. When the root view is
 * dispatched, it attaches the result view inside the result layout, using the activity's support
 * FragmentManager. On 2501 it clears the old results and shows results for the keyword held in the
 * shared KeywordStore; on 2502 or 2503 it switches back to history. onKeywordSearch stores the
 * keyword, then dispatches 2505 and 2501 in the same order as the history presenter.
 */
package com.zaltatro.fanxing.shortvideo.search.ui.material;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.search.store.KeywordStore;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;

public class MaterialResultPresenter extends BasePresenter implements SearchContract2.KeywordListener {

    private KeywordStore historyStore;

    private SearchContract2.SearchFragmentView contentView;


    public MaterialResultPresenter(Facade facade, SearchContract2.SearchFragmentView contentView) {
        super(facade);
        this.contentView = contentView;
        historyStore = this.facade.getService(KeywordStore.class);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        if (contentView != null) {
            // The host activity must be a FragmentActivity for this cast.
            FragmentManager fragmentManager = ((FragmentActivity) getHostActivity()).getSupportFragmentManager();
            View layout = view.findViewById(R.id.dk_id_search_result_layout);
            contentView.attachResultView(fragmentManager, layout);
        }
    }

    @Override
    public void onEvent(int event, Bundle arg) {
        // Events are dropped once the activity is finishing, or when no content view was supplied.
        if(facade.isFinishing()||contentView==null){
            return;
        }
        switch (event) {
            case 2501:
                // Clearing first keeps results of the previous keyword from mixing with the new
                // ones.
                contentView.clearResult();
                contentView.showResult(historyStore.getKeyword());
                break;
            case 2502:
                contentView.showHistory();
                break;
            case 2503:
                contentView.showHistory();
                break;
        }
    }

    @Override
    public void onKeywordSearch(String keyword) {
        // Stored before dispatching, because the 2501 handler reads the keyword back from the
        // store.
        historyStore.setKeyword(keyword);
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_string", keyword);
        facade.dispatchEvent(2505, bundle);
        facade.dispatchEvent(2501, null);
    }
}
