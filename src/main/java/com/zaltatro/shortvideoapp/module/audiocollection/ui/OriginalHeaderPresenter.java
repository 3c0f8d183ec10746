package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.Facade;

/**
 * The header of the original sound of a video (audio type 3), registered as the page's
 * ProgressView: the tab pager shows or hides it as the page scrolls.
 */
public class OriginalHeaderPresenter extends AudioHeaderPresenter implements AudioListContract.ProgressView {

    public OriginalHeaderPresenter(Facade facade) {
        super(facade);
    }

    @Override
    public void setProgress(int visibility) {
        setHeaderVisibility(visibility);
    }

    @Override
    public void hide() {
        setHeaderVisibility(View.GONE);
    }
}
