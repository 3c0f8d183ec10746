package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;
import com.zaltatro.shortvideoapp.module.topiccollection.service.TopicCacheService;

/**
 * Keeps the topic page's TopicCacheService up to date with the loaded detail (event 1005) and
 * passes the page's start/stop on: leaving the page stops what the header plays (event 5).
 */
public class TopicDetailPresenter extends BasePresenter implements TopicContract.LifecycleListener {

    public TopicDetailPresenter(Facade facade) {
        super(facade);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
    }

    @Override
    public void onEvent(int event, Bundle params) {
        if (event == 1005 && params != null) {
            TopicDetailListEntity detail = params.getParcelable("extra_key_object");
            TopicCacheService cacheService = facade.getService(TopicCacheService.class);
            if (cacheService != null && detail != null) {
                cacheService.update(detail);
            }
        }
    }

    @Override
    public void onStart3() {
    }

    @Override
    public void onStop() {
        facade.dispatchEvent(5, null);
    }

    @Override
    public void onDestroy() {
        facade.dispatchEvent(5, null);
    }
}
