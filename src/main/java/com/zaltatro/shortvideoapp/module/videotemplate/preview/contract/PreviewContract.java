package com.zaltatro.shortvideoapp.module.videotemplate.preview.contract;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.control.VideoTemplateDelegate;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.control.VideoTemplatePagerController;

/**
 * The template preview page's controller, which runs the demo and clip players of one page.
 */
public interface PreviewContract {

    interface PagerController extends VideoTemplateContract.PlayPager {

        void addListener(VideoTemplatePagerController.Listener listener);

        void setDelegate(VideoTemplateDelegate delegate);

        void play();

        void pauseAll();

        boolean isPlaying();

        void setUserPaused(boolean paused);

        /** Reports how long the template was watched. */
        void reportPlayback();

        /** Opens the picker to make a video from this template. */
        void openSongSelector();

        @Override
        void setBeat(BeatEntity beat, int position);
    }
}
