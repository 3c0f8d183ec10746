package com.zaltatro.shortvideoapp.module.videoedit.contract.bottombar;

import com.zaltatro.shortvideo.common.frame.Presenter;

/**
 * Presenter of the picture bar: previews the split-screen choice and applies it to one clip or
 * to all.
 */
public interface BottomBarPresenter extends Presenter {

    void applyToAll();

    void applyToCurrent();

    void setSplitScreenShown(boolean show);

    void refreshSplitScreen();

    void seekTo(int seekPosition);
}
