package com.zaltatro.shortvideoapp.module.player.service;

import com.zaltatro.shortvideoapp.common.presenter.Presenter;

/**
 * Registration key of the PlayerStatePresenter in a facade.
 */
public interface PlayerStateHost extends Presenter {
}
