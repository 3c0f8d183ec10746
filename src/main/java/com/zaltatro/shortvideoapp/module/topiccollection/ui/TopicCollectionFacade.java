/*
 * Groups the topic collection screen's service and presenters under one network-aware facade. It
 * also turns a received FollowEvent into facade event 6, which carries a boolean follow flag.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.shortvideo.common.event.FollowEvent;
import com.zaltatro.shortvideoapp.common.presenter.NetworkPresenter;
import com.zaltatro.shortvideoapp.module.topiccollection.service.TopicCacheServiceImpl;

public class TopicCollectionFacade extends NetworkPresenter {
    public TopicCollectionFacade(Activity activity) {
        super(activity);
        // The service must be registered before the presenters. TopicHeaderPresenter's constructor
        // looks up TopicCacheService through the facade.
        registerService(new TopicCacheServiceImpl());
        registerPresenter(new TopicDetailPresenter(this));
        registerPresenter(new TopicHeaderPresenter(this));
        registerPresenter(new VideoListPresenterImpl(this));
    }

    public void onEventMainThread(FollowEvent event) {
        Bundle bundle = new Bundle();
        // Only followState 1 counts as followed; any other value sends false.
        bundle.putBoolean("extra_key_boolean", event.followState == 1);
        dispatchEvent(6, bundle);
    }
}
