package com.zaltatro.shortvideo.common.frame;

/**
 * A presenter that follows its page's lifecycle (see impl.PresenterList).
 */
public interface LifecyclePresenter {

    void start();

    void resume();

    void pause();

    void stop();

    void destroy();

    /**
     * The memory trim level changed.
     */
    void onLevelChanged(int level);
}
