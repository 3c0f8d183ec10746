package com.zaltatro.shortvideoapp.module.videoedit.contract.filter;

import com.zaltatro.shortvideo.common.frame.Presenter;

/**
 * Presenter of the filter panel: previews a filter on the player and closes the panel.
 */
public interface FilterEditPresenter extends Presenter {

    void setEffectFilter(String modelPath, float strength);

    void onConfirm();

    void onCancel();
}
