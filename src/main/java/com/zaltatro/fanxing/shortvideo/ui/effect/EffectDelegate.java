package com.zaltatro.fanxing.shortvideo.ui.effect;

import android.app.Activity;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.shortvideoapp.module.filter.api.FilterContract;

/**
 * Keeps the recorder's picture effect (the chosen filter) in force: when the recorder comes back
 * to its main mode, refresh applies the chosen filter again.
 */
public class EffectDelegate extends BaseLifecycle {

    private FilterContract.FilterPresenter presenter;

    public EffectDelegate(Activity activity) {
        super(activity);
    }

    /**
     * The recorder's presenter; effects apply only when it offers filters.
     */
    public void attachPresenter(Object presenter) {
        this.presenter = presenter instanceof FilterContract.FilterPresenter
                ? (FilterContract.FilterPresenter) presenter : null;
    }

    public void refresh() {
        if (presenter == null || !presenter.isFilterEnabled()) {
            return;
        }
        FilterController filters = presenter.getFilterController();
        if (filters != null && filters.getFilterCount() > 0) {
            presenter.selectItem(filters.getSelectedIndex());
        }
    }
}
