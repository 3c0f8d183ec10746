/*
 * Pairs the beat tab's view, which shows beats, loading, a status and toasts, with its presenter,
 * which loads the list and acts on a chosen beat.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.contract;

import android.app.Activity;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.List;

public class BeatTabContract {
    public interface BeatTabView {

        public Activity getActivity();

        public void showBeats(List<BeatEntity> beats);

        public void setLoading(boolean isLoading);

        /**
         * BeatTabPresenterImpl passes 0 after the list loads and 1 when it fails.
         */
        public void showStatus(int status);

        public void showToast(String toast);
    }

    public interface BeatTabPresenter extends BaseView{
        public void load();

        public void selectBeat(BeatEntity beat);
    }
}
