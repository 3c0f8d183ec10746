package com.zaltatro.shortvideo.common.base;

import com.zaltatro.shortvideo.common.frame.Presenter;

/**
 * Base roles of a page contract: its views and its presenter.
 */
public interface BaseContract {

    /**
     * A view of the page.
     */
    interface BaseView {
    }

    /**
     * The page's presenter.
     */
    interface BasePresenter extends Presenter {
    }
}
