package com.zaltatro.shortvideoapp.module.videoedit.contract.topbar;

import com.zaltatro.shortvideo.common.frame.Presenter;

/**
 * Presenter of the top bar: finishes the edit and hands the session on to publishing.
 */
public interface TopBarPresenter extends Presenter {

    void publish();
}
