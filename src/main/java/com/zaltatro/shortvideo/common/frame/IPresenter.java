package com.zaltatro.shortvideo.common.frame;

/**
 * A presenter that can be asked whether its host is released.
 */
public interface IPresenter extends Presenter, PresenterHost {

    @Override
    default boolean isReleased() {
        return isViewReleased();
    }
}
