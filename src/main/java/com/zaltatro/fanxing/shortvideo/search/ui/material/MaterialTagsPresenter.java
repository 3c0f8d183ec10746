/*
 * Search-bar presenter for material search. It sets the hint text shown in the bar, shows the
 * content view's tag panel when the search field gains focus, and hides the panel when the search
 * is cancelled.
 */
package com.zaltatro.fanxing.shortvideo.search.ui.material;

import com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchPanelPresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;

public class MaterialTagsPresenter extends SearchPanelPresenter implements SearchContract2.SearchBarView {

    private final SearchContract2.SearchFragmentView contentView;

    public MaterialTagsPresenter(Facade facade, SearchContract2.SearchFragmentView contentView) {
        super(facade);
        hintPresenter.setHint("标题/标签");
        this.contentView = contentView;
    }

    @Override
    public void onSearchFocus() {
        // The superclass focus handling runs first, then the tags are shown.
        super.onSearchFocus();
        if (contentView != null) {
            contentView.showTags();
        }
    }

    @Override
    public void onSearchCancel() {
        // Unlike onSearchFocus, this does not call the superclass handler; it only hides the tags.
        if (contentView != null) {
            contentView.hideTags();
        }
    }
}
