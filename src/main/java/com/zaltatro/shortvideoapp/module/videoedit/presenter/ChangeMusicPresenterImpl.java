package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.contract.music.VideoEditPanelCallback;
import com.zaltatro.shortvideoapp.module.videoedit.contract.music.VideoEditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.play.VideoEditTimelinePresenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.provider.VideoEditDataProvider;

/**
 * Opens the music panel (event 58), keeps the two volume levels (0..10) in the record session and
 * applies them to the player, and reloads the player when the song changes.
 */
public class ChangeMusicPresenterImpl extends VideoEditBasePresenter implements VideoEditPresenter {

    private final VideoEditPanelCallback view;
    /** Levels when the panel opened, restored on cancel. */
    private int savedVoiceLevel = -1;
    private int savedSongLevel = -1;

    public ChangeMusicPresenterImpl(VideoEditPanelCallback view, VideoEditView dataProvider, PresenterDispatcher dispatcher) {
        super(view, dataProvider, dispatcher);
        this.view = view;
        this.view.setDataProvider(dataProvider);
    }

    @Override
    public void onEvent(int eventId, Bundle bundle) {
        if (eventId == 58) {
            RecordSession session = dataProvider.getRecordSession();
            savedVoiceLevel = session.getVoiceTrackVolume();
            savedSongLevel = session.getAccompanyTrackVolume();
            VideoEditPlayParam playParam = bundle != null ? (VideoEditPlayParam) bundle.getParcelable("play_param") : null;
            view.show(playParam);
        }
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        view.onNetworkChanged(connected);
    }

    @Override
    public int getVolume(int track) {
        RecordSession session = dataProvider.getRecordSession();
        return track == 0 ? session.getVoiceTrackVolume() : session.getAccompanyTrackVolume();
    }

    @Override
    public void setVolume(int track, int level, boolean fromUser) {
        RecordSession session = dataProvider.getRecordSession();
        if (track == 0) {
            session.setVoiceTrackVolume(level);
        } else {
            session.setAccompanyTrackVolume(level);
        }
        applyVolumes();
    }

    private void applyVolumes() {
        VideoEditTimelinePresenter playPresenter = dispatcher.getPresenter(VideoEditTimelinePresenter.class);
        if (playPresenter == null) {
            return;
        }
        RecordSession session = dataProvider.getRecordSession();
        playPresenter.setAccompanyVolume(VideoEditDataProvider.toVoiceLevel(session.getVoiceTrackVolume()));
        AudioEntity audio = dataProvider.getAudio();
        if (audio != null) {
            playPresenter.setAccompany(audio.path, VideoEditDataProvider.toVoiceLevel(session.getAccompanyTrackVolume()));
        }
    }

    @Override
    public void onAudioChanged() {
        // The player is rebuilt with the new song from the start, then the volumes are applied.
        Bundle bundle = new Bundle();
        bundle.putInt("notifyDataChange_Index", -1);
        EventDispatcher.sendEvent(this, 28, bundle);
        applyVolumes();
    }

    @Override
    public void confirm() {
        savedVoiceLevel = -1;
        savedSongLevel = -1;
        EventDispatcher.sendEvent(this, 59);
        EventDispatcher.sendEvent(this, 45);
    }

    @Override
    public void cancel() {
        RecordSession session = dataProvider.getRecordSession();
        if (savedVoiceLevel >= 0) {
            session.setVoiceTrackVolume(savedVoiceLevel);
        }
        if (savedSongLevel >= 0) {
            session.setAccompanyTrackVolume(savedSongLevel);
        }
        applyVolumes();
        EventDispatcher.sendEvent(this, 60);
        EventDispatcher.sendEvent(this, 45);
    }
}
