package com.zaltatro.shortvideoapp.module.ugc.presenter.contract;

/**
 * The media choice presenter under the name the choice page uses; see
 * {@link com.zaltatro.shortvideoapp.module.ugc.mvp.scan.MediaChoiceView}.
 */
public interface MediaChoiceView extends com.zaltatro.shortvideoapp.module.ugc.mvp.scan.MediaChoiceView {
}
