package com.zaltatro.shortvideoapp.module.videotemplate.preview.contract;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.presenter.SvVideoTemplateDelegate;

/**
 * The template page: a pager that plays one template, and the presenter that chooses what it
 * plays.
 */
public interface VideoTemplateContract {

    /** The player of one template page. */
    interface PlayPager {
        void setBeat(BeatEntity beat, int position);

        void setSelected(boolean selected);

        /** Where the page was opened from, for the statistics. */
        void setFrom(int from);

        void onResume();

        void onPause();

        void stop();

        void release();
    }

    /** Chooses the template a page plays, once its song is at hand. */
    interface PlayPresenter {
        void setDelegate(SvVideoTemplateDelegate delegate);

        void play(PlayPager pager, BeatEntity data, int position);

        void onResume();

        void onPause();
    }
}
