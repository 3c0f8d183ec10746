/*
 * Groups the contracts between the player presenters and their views. View interfaces extend
 * ViewListener and receive clicks and display commands. Presenter interfaces extend Presenter and
 * expose the calls that views and the pager make back, such as page callbacks, refresh and
 * fragment creation.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.Presenter;
import com.zaltatro.shortvideoapp.common.presenter.ViewListener;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;

public interface PlayerContracts {
    interface ExitGuideView extends ViewListener {
        void show();
    }

    /**
     * Declares nothing of its own. ExitGuideViewImpl calls only isVisible(), which it inherits
     * through Presenter.
     */
    interface ExitGuideHost extends Presenter {

    }

    interface ActQuestionView extends ViewListener {
        View getView();

        void bindQuestion(SVActQuestion question);

        void hideQuestion();
    }

    interface ViewResetPresenter extends Presenter {
        void reset();
    }


    interface PlayerControlView extends ViewListener {
        void hideLoading();

        void showToast(String msg);

        void setSwipeEnabled(boolean canListen);

        void setPlaying(boolean isPlaying);

        void showError();

        void setMuted(boolean isMute);
    }

    interface RecommendView extends ViewListener {
        void hideEmpty();

        void setLoading(boolean isLoading);

        void setCurrentIndex(int index);

        View getPagerView();

        void setCanScroll(boolean canScroll);

        void setCount(int count);

        void showRetry();

        void setLoopMode(boolean isLoop);

        void scrollTo(int pos);

        void playNext();

        void setDeleteState(boolean canDelete);

        void pause();

        void setMutedState(boolean canDelete);
    }

    interface ActivityStatePresenter extends Presenter {
    }

    interface VideoPagerContract extends Presenter {
        /**
         * fromLaunch makes a successful refresh report a play-enter event for the first video.
         * clearCurrentVdos is handed on to the loader.
         */
        void refresh(boolean fromLaunch, boolean clearCurrentVdos);

        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onScrollStateChanged(int state);

        /**
         * Called once per pager page. The position becomes the new fragment's index argument.
         */
        Fragment createFragment(int position);
    }
}
