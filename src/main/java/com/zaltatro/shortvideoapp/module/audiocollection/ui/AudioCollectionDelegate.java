/*
 * Builds the audio collection screen from one selection-state service and six presenters
 * registered on this presenter. It also intercepts event 1503 to decide which header presenters
 * stay registered. On 1503 it first resets the content list and the record button. Then, based on
 * the cached audio type, it hides and unregisters the two header presenters that don't match, and
 * only after that passes the event on to the base class. Pause and resume switch loading in the
 * content tabs through the RefreshView presenter.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.NetworkPresenter;
import com.zaltatro.shortvideoapp.module.audiocollection.model.AudioCollectionCacheService;
import com.zaltatro.shortvideoapp.module.audiocollection.model.AudioSelectionState;

public class AudioCollectionDelegate extends NetworkPresenter {
    public AudioCollectionDelegate(Activity activity) {
        super(activity);
        // The service goes in before the presenters, whose constructors already query this facade
        // for services.
        registerService(new AudioSelectionState());
        registerPresenter(new AudioHeaderPresenter(this));
        registerPresenter(new UserAudioHeaderPresenter(this));
        registerPresenter(new OriginalHeaderPresenter(this));
        registerPresenter(new AudioPopLayerPresenter(this));
        registerPresenter(new AudioContentPresenter(this));
        registerPresenter(new AudioTabPresenter(this));
    }

    @Override
    public void dispatchEvent(int what, Bundle msg) {
        switch (what) {
            case 1503:
                updateHeaderVisibility();
                break;

        }
        // The header pruning runs before the base dispatch, so by the time the base class sees
        // 1503 only the header matching the current type is still registered.
        super.dispatchEvent(what, msg);
    }

    private void updateHeaderVisibility() {
        AudioListContract.SubListView superUserView = getPresenter(AudioListContract.SubListView.class);
        AudioListContract.MainListView userView = getPresenter(AudioListContract.MainListView.class);
        AudioListContract.ProgressView originalView = getPresenter(AudioListContract.ProgressView.class);
        AudioListContract.RefreshView refreshView = getPresenter(AudioListContract.RefreshView.class);
        AudioListContract.PlayerControls playerControls = getPresenter(AudioListContract.PlayerControls.class);
        AudioCollectionCacheService audioModel = getService(AudioCollectionCacheService.class);

        // Resetting the content first lets AudioContentView rebuild its tabs for a changed audio
        // type before the headers are pruned.
        refreshView.showLoading();
        playerControls.refreshRecordButton();
        // Type 1 keeps only the SubListView header, type 2 only the MainListView one, and type 3
        // only the ProgressView one. Any other type leaves all three registered and visible as
        // they were.
        if (audioModel.getAudioType() == 1) {
            // Each header is hidden before it is unregistered, so its view does not stay on screen
            // after the presenter is gone.
            if (userView != null) {
                userView.setHeaderVisibility(View.GONE);
                unregisterPresenter(UserAudioHeaderPresenter.class);
            }
            if (originalView != null) {
                originalView.setHeaderVisibility(View.GONE);
                unregisterPresenter(OriginalHeaderPresenter.class);
            }
        } else if (audioModel.getAudioType() == 2) {
            if (superUserView != null) {
                superUserView.setHeaderVisibility(View.GONE);
                unregisterPresenter(AudioHeaderPresenter.class);
            }
            if (originalView != null) {
                originalView.setHeaderVisibility(View.GONE);
                unregisterPresenter(OriginalHeaderPresenter.class);
            }
        } else if (audioModel.getAudioType() == 3) {
            if (superUserView != null) {
                superUserView.setHeaderVisibility(View.GONE);
                unregisterPresenter(AudioHeaderPresenter.class);
            }
            if (userView != null) {
                userView.setHeaderVisibility(View.GONE);
                unregisterPresenter(UserAudioHeaderPresenter.class);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioListContract.RefreshView refreshView = getPresenter(AudioListContract.RefreshView.class);
        if (refreshView != null) {
            // Pausing passes false and resuming passes true. AudioContentPresenter forwards this
            // to every tab fragment as setLoadingEnabled.
            refreshView.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        // The base resume runs first, then the tab fragments are switched back on through the
        // content presenter.
        super.onResume();
        AudioListContract.RefreshView refreshView = getPresenter(AudioListContract.RefreshView.class);
        if (refreshView != null) {
            refreshView.setRefreshing(true);
        }
    }
}
