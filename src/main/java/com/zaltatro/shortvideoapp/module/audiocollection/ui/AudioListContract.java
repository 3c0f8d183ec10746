package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.Presenter;
import com.zaltatro.shortvideoapp.common.presenter.ViewListener;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * Contracts for the audio collection screen. Each presenter is registered in the facade under the
 * interface here that extends Presenter.
 */
public interface AudioListContract {

    /**
     * The pop layer over the page (title bar that shows when the header scrolls away, with
     * back, share, record and "make a bunch video").
     */
    interface ListDelegate {
        void bindViews(View rootView);

        void refresh();

        void setAudio(AudioEntity audio);

        void setEnabled(boolean enabled);

        void selectIndex(int index);

        void setRange(int start, int end);

        void clear();

        void setVisible(boolean visible);
    }

    /**
     * The record controls of the page (AudioPlayerPresenter).
     */
    interface PlayerControls extends Presenter {
        void close();

        void onRecordClick();

        void onMakeBunchVideoClick();

        void onShareClick();

        void refreshRecordButton();
    }

    /**
     * The header that plays the sound (AudioHeaderView).
     */
    interface RecordPresenter {
        void bindView(SubListView view);

        void initView(View rootView);

        void setAudio(AudioEntity audio);

        /** state: 2 preparing, 3 playing (with percent), other values stopped. */
        void setPlayState(int state, int percent);

        void onTabSelected(int tab);

        void setVisibility(int visibility);
    }

    interface Navigator {
        void bindView(View view);

        void onTabSelected(int tab);

        void attachProgress(ProgressView view);

        void setTopOffset(int i);
    }

    interface ProgressView extends Presenter {
        void setProgress(int max);

        void hide();

        /** Shows or hides the header this view owns; views without one ignore it. */
        default void setHeaderVisibility(int visibility) {
        }
    }

    /**
     * The tab strip over the pager (AudioTabPresenter), kept apart from the original sound's
     * header, which is the page's ProgressView.
     */
    interface TabView extends ProgressView {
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

    /**
     * A header of the page, for one kind of sound (song, user's sound, original sound).
     */
    interface ListView2 extends Presenter {
        void playAudio();

        void finishPage();

        void share();

        void onActionClick();

        void setHeaderVisibility(int visibility);
    }

    interface MainListView extends ListView2 {
    }

    interface SubListView extends ListView2 {
    }
}
