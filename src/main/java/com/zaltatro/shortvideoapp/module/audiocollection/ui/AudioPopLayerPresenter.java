package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import com.zaltatro.shortvideoapp.common.presenter.Facade;

/**
 * The pop layer of the song page (title bar with back, share, record and "make a bunch video"
 * that shows when the header scrolls away), registered as the page's PlayerControls.
 */
public class AudioPopLayerPresenter extends AudioPlayerPresenter implements AudioListContract.PlayerControls {

    public AudioPopLayerPresenter(Facade facade) {
        super(facade);
    }
}
