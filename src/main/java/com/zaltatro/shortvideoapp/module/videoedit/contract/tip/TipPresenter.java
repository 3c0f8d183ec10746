package com.zaltatro.shortvideoapp.module.videoedit.contract.tip;

import com.zaltatro.shortvideo.common.frame.Presenter;

/**
 * Presenter of the long-press tip; it shows the tip when asked through its event.
 */
public interface TipPresenter extends Presenter {
}
