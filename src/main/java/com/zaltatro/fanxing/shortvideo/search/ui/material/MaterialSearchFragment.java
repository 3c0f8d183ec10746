/*
 * Hosts the material search screen. It inflates the layout, pads the search area for the screen,
 * builds the facade with the content view received through setContentView, and forwards lifecycle
 * calls and events to that facade. setContentView must run before onViewCreated, because the
 * content view is captured when the facade is built; a later call only updates the field here.
 */
package com.zaltatro.fanxing.shortvideo.search.ui.material;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;

public class MaterialSearchFragment extends DelegateFragment
        implements MaterialContentHost, FacadeHost {
    /**
     * Null unless set before view creation; the presenters then skip their content-view work.
     */
    private SearchContract2.SearchFragmentView contentView;
    private MaterialSearchFacade searchFacade;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dk_sv_search_new_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ScreenUtils.applyScreenPadding(findView(view, R.id.dk_search_layout), getContext());
        // A new facade is built each time the view is created, with the content view held at that
        // moment.
        searchFacade = new MaterialSearchFacade(getAbsActivity(), contentView);
        searchFacade.onCreate();
        // Presenters find their child views under this root, so this call goes after onCreate.
        searchFacade.dispatchViewClick(findView(view, R.id.search_root_layout));
    }

    @Override
    public Facade getFacade() {
        return searchFacade;
    }

    @Override
    public void dispatchEvent(int event, Bundle bundle) {
        // Valid only after onViewCreated has created the facade.
        searchFacade.dispatchEvent(event, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        searchFacade.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        searchFacade.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the facade along with the fragment.
        searchFacade.onDestroy2();
    }

    @Override
    public void setContentView(SearchContract2.SearchFragmentView contentView) {
        this.contentView = contentView;
    }
}
