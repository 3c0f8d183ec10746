/*
 * Relays playback progress to a progress view and forwards loop-range requests to the PlayView
 * presenter held by the shared PresenterManager. It binds itself to its view on construction.
 * Progress arrives as event 8 with the same two keys that MvPlaybackPresenter.setPlayProgress
 * writes. Loop ranges go out through PresenterManager.get rather than through a direct reference.
 */
package com.zaltatro.svmontage.mv.presenter;

import android.os.Bundle;

import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.presenter.PresenterManager;
import com.zaltatro.svmontage.mv.contract.ClipContract;

public class MvEventPresenter implements ClipContract.LoopView {
    private final ClipContract.ProgressCallback view;
    private SMLvSession lvSession;
    private final PresenterManager presenterManager;

    public MvEventPresenter(ClipContract.ProgressCallback view, SMLvSession lvSession, PresenterManager presenterManager) {
        this.view = view;
        this.lvSession = lvSession;
        this.presenterManager = presenterManager;
        view.bindPresenter(this);
    }

    @Override
    public void onInit(Bundle arguments) {

    }

    @Override
    public boolean isViewDetached() {
        return view == null || view.isReleased();
    }

    @Override
    public void onEvent(int what, Bundle data) {
        // Only event 8 is handled. Other codes, and an event 8 with a null bundle, are ignored.
        switch (what) {
            case 8:
                if (data != null) {
                    float time = data.getFloat("KEY_PLAY_PROGRESS");
                    long videoTime = data.getLong("KEY_PLAY_TIME");
                    view.updateProgress(time, videoTime);
                }
                break;
        }
    }

    @Override
    public void setLoopRange(long begin, long end, boolean needSeek) {
        // The PlayView is looked up on every call, and when none is registered the range is
        // dropped.
        ClipContract.PlayView callback = this.presenterManager.get(ClipContract.PlayView.class);
        if (callback != null) {
            callback.setPlayRange(begin, end, needSeek);
        }
    }

    @Override
    public SMLvSession getSession() {
        return lvSession;
    }
}
