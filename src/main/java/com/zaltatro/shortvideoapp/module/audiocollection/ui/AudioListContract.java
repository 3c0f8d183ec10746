package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import com.zaltatro.shortvideoapp.common.presenter.Presenter;
import com.zaltatro.shortvideoapp.common.presenter.ViewListener;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * Contracts for the audio collection screen. Each view and presenter extends Presenter or
 * ViewListener.
 */
public interface AudioListContract {

    interface ListDelegate extends ViewListener {
        void refresh();

        void setAudio(AudioEntity audio);

        void setEnabled(boolean enabled);

        void selectIndex(int index);

        void setRange(int start, int end);

        void clear();

        void setVisible(boolean visible);
    }

    interface PlayerControls extends Presenter {
        void play();

        void pause();

        void stop();

        void next();

        void previous();
    }

    /**
     * RecordPresenter and CollectionPresenter share AudioPresenter's setters and differ only in
     * the view they bind: SubListView or MainListView.
     */
    interface RecordPresenter extends AudioPresenter {

        void bindView(SubListView view);
    }

    interface AudioPresenter extends ViewListener {

        void setMode(int mode);

        void setRange(int start, int end);

        void setAudio(AudioEntity audio);

        void setListType(int listType);

    }

    interface CollectionPresenter extends AudioPresenter {

        void bindView(MainListView view);
    }

    interface Navigator extends ViewListener {
        void onTabSelected(int tab);

        void attachProgress(ProgressView view);

        void setTopOffset(int i);
    }

    interface ProgressView extends Presenter {

        void setProgress(int max);

        void hide();
    }

    interface ListPresenter extends ViewListener {

        void refresh();

        void setLoadingEnabled(boolean b);

        void selectTab(int index);

        void reset();
    }

    interface RefreshView extends Presenter {

        void showLoading();

        void setRefreshing(boolean enable);
    }

    interface MainListView extends ListView2 {

    }

    /**
     * List states shared by MainListView and SubListView, which add nothing to it.
     */
    interface ListView2 extends Presenter {

        void setPage(int index);

        void showContent();

        void showEmpty();

        void showError();

        void hideLoading();
    }

    interface SubListView extends ListView2 {

    }

}
