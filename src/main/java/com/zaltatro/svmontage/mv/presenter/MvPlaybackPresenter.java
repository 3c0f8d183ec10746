/*
 * Drives the background audio for the clip preview and reports the playback position. setTitle
 * builds a fresh BgAudioPlayer for a path, and startPlay, pausePlay and stopPlay act on it only
 * while it exists. setPlayRange updates the seek view's range first and then works the player.
 * setPlayProgress updates its own view and also broadcasts the position as event 8 through the
 * PresenterManager, so MvEventPresenter can follow it.
 */
package com.zaltatro.svmontage.mv.presenter;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback.BgAudioPlayer;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.presenter.PresenterManager;
import com.zaltatro.svmontage.mv.contract.ClipContract;

public class MvPlaybackPresenter implements ClipContract.PlayView {

    private final ClipContract.SeekCallback view;

    /**
     * Null until setTitle runs, and null again after stopPlay; every audio call checks it first.
     */
    private BgAudioPlayer audioPlayer;
    private SMLvSession lvSession;
    private final PresenterManager presenterManager;
    /**
     * Set to true from the current player's prepared callback.
     */
    private boolean audioPrepared;

    public MvPlaybackPresenter(ClipContract.SeekCallback view, SMLvSession lvSession, PresenterManager presenterManager) {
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
    public void setPlayRange(long readSectionBegin, long readSectionEnd, boolean needSetProgress) {
        view.showRange(readSectionBegin, readSectionEnd, needSetProgress);
        // With no player yet, the call only moves the view's range. Otherwise a player that is not
        // playing is started, and then reset is called on it.
        if (audioPlayer != null) {
            if (!(audioPlayer.isPlaying())) {
                audioPlayer.start();
            }
            audioPlayer.reset();
        }
    }


    @Override
    public void setPlayProgress(long playRealTime, float progress) {
        if (view != null) {
            view.showProgress(playRealTime, progress);
        }
        // The keys and the code 8 must match what MvEventPresenter.onEvent reads.
        Bundle bundle = new Bundle();
        bundle.putFloat("KEY_PLAY_PROGRESS", progress);
        bundle.putLong("KEY_PLAY_TIME", playRealTime);
        presenterManager.broadcast(this, 8, bundle);
    }

    @Override
    public void onEvent(int what, Bundle data) {

    }

    @Override
    public void setTitle(String path) {
        // Any previous player is released first, so only one player is held at a time.
        stopPlay();
        audioPlayer = new BgAudioPlayer();
        audioPlayer.setLooping(false);
        audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                audioPrepared = true;
            }
        });
        audioPlayer.setOnCompletionListener(new BgAudioPlayer.CompletionCallback() {
            @Override
            public void onCompletion() {

            }
        });
        // Playback is requested from offset 0 right away; later start and pause calls act on this
        // same instance.
        audioPlayer.play(path, 0, -1);
    }

    @Override
    public void startPlay() {
        Logger.debug(" xyz startBgAudio ");
        if (audioPlayer != null) {
            audioPlayer.start();
        }
    }

    @Override
    public void pausePlay() {
        Logger.debug(" xyz pauseBgAudio ");
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }
    @Override
    public void stopPlay() {
        if (audioPlayer != null) {
            // Nulling the field makes later start, pause and setPlayRange audio calls no-ops until
            // setTitle builds a new player.
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    public SMLvSession getSession() {
        return lvSession;
    }


}
