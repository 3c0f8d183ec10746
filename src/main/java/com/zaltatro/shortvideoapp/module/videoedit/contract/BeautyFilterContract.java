package com.zaltatro.shortvideoapp.module.videoedit.contract;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * The beauty filter panel of the edit page and its presenter.
 */
public interface BeautyFilterContract {

    interface BeautyFilterView extends BaseView<Presenter> {

        void setDataProvider(VideoEditView dataProvider);

        void show(VideoEditPlayParam playParam);

        void cancel();

        void hide();

        boolean isReady();
    }

    interface BeautyFilterPresenter extends Presenter {

        /** Previews a filter; complete is true once the choice is final. */
        void setFilter(String modelPath, float strength, boolean complete);

        void confirmFilter();

        void cancelFilter();
    }
}
