package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.topiccollection.service.TopicCacheService;

import java.util.ArrayList;

/**
 * The video grid of the topic page (TopicContentView); a video opens the player on the topic's
 * list, which goes on loading the topic's next pages (source 109).
 */
public class VideoListPresenterImpl extends BasePresenter implements TopicContract.VideoListPresenter {

    private static final int FROM_TOPIC_DETAIL = 109;

    private final TopicContract.ContentView contentView;

    public VideoListPresenterImpl(Facade facade) {
        super(facade);
        contentView = new TopicContentView(facade, this);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        contentView.onViewClick(view);
    }

    /**
     * @param cacheId the page the grid has loaded so far; the player continues after it.
     */
    @Override
    public void playVideo(ArrayList<OpusInfo> opusList, int pos, int cacheId) {
        if (opusList == null || opusList.isEmpty()) {
            return;
        }
        TopicCacheService cacheService = facade.getService(TopicCacheService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", FROM_TOPIC_DETAIL);
        bundle.putInt("key.position", Math.max(0, Math.min(pos, opusList.size() - 1)));
        bundle.putInt("key.page.index", Math.max(cacheId, 1));
        if (cacheService != null) {
            bundle.putString("key.topic.code", cacheService.getTopicId());
        }
        PageRouter.openPlayer(facade.getActivity(), bundle, opusList);
    }

    @Override
    public void onResume() {
        super.onResume();
        contentView.toggleWebpAnimation(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        contentView.toggleWebpAnimation(false);
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        contentView.release();
    }
}
