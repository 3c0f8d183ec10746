package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import com.zaltatro.shortvideoapp.common.presenter.Facade;

/**
 * The header of a sound a user made (audio type 2): the same header as for a song, registered
 * as the page's MainListView.
 */
public class UserAudioHeaderPresenter extends AudioHeaderPresenter implements AudioListContract.MainListView {

    public UserAudioHeaderPresenter(Facade facade) {
        super(facade);
    }
}
