package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;

/**
 * Base of the edit page's presenters: holds the shared data provider and the dispatcher, and
 * attaches itself to its view.
 */
public abstract class VideoEditBasePresenter extends BasePresenter implements Presenter {

    protected final VideoEditView dataProvider;
    protected final PresenterDispatcher dispatcher;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public VideoEditBasePresenter(Object view, VideoEditView dataProvider, PresenterDispatcher dispatcher) {
        this.dataProvider = dataProvider;
        this.dispatcher = dispatcher;
        if (view instanceof BaseView) {
            ((BaseView) view).setPresenter(this);
        }
    }
}
