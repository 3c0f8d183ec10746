/*
 * Presenter that owns an AudioTabNavigator and attaches itself as the navigator's progress view,
 * so the back button ends in hide, which finishes the activity. It binds the navigator's views
 * when onViewClick runs, shows the header on event 1503 and moves the selected tab on event 1506.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.audiocollection.model.AudioCollectionCacheService;

/**
 * 落地页
 */

public class AudioTabPresenter extends BasePresenter implements AudioListContract.TabView{

    private Context context;
    private AudioListContract.Navigator navigator;
    private AudioCollectionCacheService cacheService;

    public AudioTabPresenter(Facade facade){
        super(facade);
        this.cacheService = facade.getService(AudioCollectionCacheService.class);
        this.navigator = new AudioTabNavigator(facade.getActivity(), facade);
        this.context = facade.getActivity().getApplicationContext();
        // Attaching here gives the navigator's back handler a target before any view is bound.
        this.navigator.attachProgress(this);
    }

    @Override
    public void onViewClick(View rootView) {
        navigator.bindView(rootView);
    }

    @Override
    public void onEvent(int whatEvent, Bundle bundle) {
        switch (whatEvent) {
            case 1503:
                // The header stays hidden until 1503 arrives.
                setProgress(View.VISIBLE);
                break;
            case 1506:
                int pos = bundle.getInt("extra_key_int");
                navigator.onTabSelected(pos);
                break;
            default:
                break;
        }
    }

    @Override
    public void hide() {
        if (facade != null && facade.getActivity() != null) {
            facade.getActivity().finish();
        }
    }

    @Override
    public void setProgress(int visibility) {
        // The progress visibility is applied as the header view's visibility.
        navigator.setTopOffset(visibility);
    }
}
