package com.zaltatro.svmontage.material.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.search.entity.SearchHotEntity;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.selection.SelectionSpec;

public class SearchMaterialFragment extends AbsMaterialFragment implements SearchContract2.SearchFragmentView {
    /**
     * Creates the fragment with no argument string and material type 4 in its arguments.
     */
    public static SearchMaterialFragment loadCover() {
        Bundle bundle = titleArgs(null);
        bundle.putInt("KEY_MATERIAL_TYPE", 4);
        SearchMaterialFragment fragment = new SearchMaterialFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void showIn(FragmentManager manager, View targetView) {
        // In select mode 2 the host's padding is cleared before the fragment is attached. A null
        // target view is skipped, and the fragment is still attached.
        if (SelectionSpec.getInstance().selectMode == 2) {
            // 该模式下搜索布局去掉内边距
            if (targetView != null) {
                targetView.setPadding(0, 0, 0, 0);
            }
        }

        // commitAllowingStateLoss lets the replace run after the host has saved its state, but the
        // change can then be lost on restore.
        manager.beginTransaction()
                .replace(R.id.dk_id_search_result_layout, this)
                .commitAllowingStateLoss();
    }

    @Override
    protected void lazyInit() {
    }

    @Override
    public void onSearchKeyword(String keyword) {
        // The keyword is stored before requestLazyInit and refresh so that the reload uses it.
        searchKeyword = keyword;
        requestLazyInit();
        refresh(true);
    }

    @Override
    public void onHotEntitySelected(SearchHotEntity entity) {
        // 忽略
    }

    // SearchFragmentView
    @Override
    public void startLoad() {
        // While results show, the selection bar is hidden (disable); the results are loaded.
        presenter.disable();
        refresh(true);
    }

    @Override
    public void stopLoad() {
        // The selection bar comes back (enable).
        presenter.enable();
    }

    @Override
    public void setupAdapter() {
        // This does nothing until fragmentView exists. After that it hides the selection bar and
        // shows the view. hideLoading does the opposite, and INVISIBLE keeps the view's layout
        // space.
        if (fragmentView != null) {
            presenter.disable();
            fragmentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (fragmentView != null) {
            presenter.enable();
            fragmentView.setVisibility(View.INVISIBLE);
        }
    }
}
