/*
 * Groups the contracts that pair list presenters with views: the presenter joins Presenter with
 * load-more handling, and the list view is a PagedView typed to that presenter.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import com.zaltatro.shortvideo.common.frame.PagedView;
import com.zaltatro.shortvideo.common.frame.Presenter;

/**
 * presenter基础定义
 */
public interface PresenterContracts {

    interface PresenterContract extends Presenter, LoadMoreView {
    }

    /***
     * 分页view定义
     */
    interface ListContract<K> extends PagedView<K, PresenterContract> {
    }

}
