/*
 * Declares the contracts for the topic collection screen. They cover a lifecycle listener, a
 * presenter that plays a video from a list, the content list view with refresh, release, animation
 * and offset control, two views that show topic detail with follow and create state, and a header
 * presenter that exposes its view and click handlers.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.Presenter;
import com.zaltatro.shortvideoapp.common.presenter.ViewListener;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;

import java.util.ArrayList;

public interface TopicContract {
    interface LifecycleListener extends Presenter {
        void onStart3();

        void onStop();

        void onDestroy();
    }

    interface VideoListPresenter extends Presenter {
        /**
         * Plays opusList starting at index pos. TopicContentView passes the page loader's current
         * page as cacheId.
         */
        void playVideo(ArrayList<OpusInfo> opusList, int pos, int cacheId);
    }

    interface ContentView extends ViewListener {
        /**
         * TopicContentView ignores enabled and always refreshes.
         */
        void refresh(boolean enabled);

        void release();

        void toggleWebpAnimation(boolean startWebpAnim);

        void setTopOffset(int topOffset);
    }

    interface TopicDetailView extends ViewListener {
        void bindDetail(TopicDetailListEntity topicDetail);

        void setFollowed(boolean followed);

        void setCreateAllowed(boolean allowed);
    }

    interface TopicInfoView extends ViewListener {
        /**
         * Returns the index of the selected item.
         */
        int getSelectedIndex();
        void bindDetail(TopicDetailListEntity topicDetail);
        void setFollowed(boolean followed);
        void setCreateAllowed(boolean allowed);
    }

    /**
     * Implemented by a presenter, and its getView result is placed as the list adapter's header.
     */
    interface HeaderView extends Presenter {
        View getView();

        void stopVideo();

        void onFollowClick();

        void onLinkClick();

        void onClose();

        void onUserClick();

        void onEditTopic();
    }
}
