/*
 * Contracts for MV clip preview: three FrameView callbacks for views, and four presenter-side
 * interfaces that can each return the shared session.
 */
package com.zaltatro.svmontage.mv.contract;

import com.zaltatro.shortvideo.common.frame.FrameView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.presenter.PresenterEventListener;

public interface ClipContract {

    interface ProgressCallback extends FrameView<Presenter>{
        /**
         * ClipDelegate uses width as the marker position in the clip view and time as the playback
         * position for its time label.
         */
        void updateProgress(float width, long time);
    }

    interface PlayingCallback extends FrameView<Presenter>{
        void setPlaying(boolean playing);
    }


    interface SeekCallback extends FrameView<Presenter>{
        void showProgress(long start, float width);
        void showRange(long start, long end, boolean render);
    }

    interface SessionProvider extends PresenterEventListener {
        SMLvSession getSession();
    }

    interface TitleView extends SessionProvider{
        void confirm();
    }

    interface PlayView extends SessionProvider{
        void setTitle(String title);
        void startPlay();
        void pausePlay();
        void stopPlay();
        void setPlayProgress(long start, float width);
        void setPlayRange(long start, long end, boolean render);
    }

    interface LoopView extends SessionProvider{
        /**
         * ClipDelegate calls this with render false for the first range and with render true after
         * a scroll changes it.
         */
        void setLoopRange(long start, long end, boolean render);
    }
}
