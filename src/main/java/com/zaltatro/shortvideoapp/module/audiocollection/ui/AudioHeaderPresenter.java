/*
 * Drives the song header at the top of the collection page. It fills an AudioHeaderView that is
 * bound back to it, plays or downloads the cached audio on request, and prepares and opens the
 * share dialog. Event 1503 loads the audio from AudioCollectionCacheService and shows the header,
 * and sharing stays off until that load has filled in the share data. Playback uses the shared
 * AudioPlaybackManager. A missing local file is fetched through RecordMaterialManager, whose
 * callback moves the view from download progress to playing. Statistics events carry a source code
 * derived from where the page was opened.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.download.AudioDownloadCallback;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDetailListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.model.AudioCollectionCacheService;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class AudioHeaderPresenter extends BasePresenter implements AudioListContract.SubListView {
    private AudioListContract.RecordPresenter audioPlayerView;
    private AudioPlaybackManager musicPlayer;
    private RecordMaterialManager downloadController;
    private AudioShareHelper shareHelper;
    /**
     * Set by fillShareInfo; until then share does nothing.
     */
    private boolean shareReady;
    /**
     * The source sent with statistics events; it stays "0" for any from value not mapped below.
     */
    private String statFrom = "0";
    private AudioCollectionCacheService audioModel;
    private Context appContext;
    protected int audioType;

    public AudioHeaderPresenter(Facade facade) {
        super(facade);
        audioModel = facade.getService(AudioCollectionCacheService.class);

        audioPlayerView = new AudioHeaderView(facade.getActivity(), facade);
        appContext = facade.getActivity().getApplicationContext();
        audioPlayerView.bindView(this);

        downloadController = new RecordMaterialManager();
        musicPlayer = AudioPlaybackManager.getInstance();
        // Share type 1 builds the song page link from the audio id and hash.
        shareHelper = new AudioShareHelper(facade.getActivity(), 1);

        // Despite the field name, this holds the page's from value: from 2 reports source 1, from
        // 3 reports 2, and from 1 reports 3.
        audioType = audioModel.getFrom();
        if (audioType == 2) {
            statFrom = "1";
        } else if (audioType == 3) {
            statFrom = "2";
        } else if (audioType == 1) {
            statFrom = "3";
        }
    }

    private void fillShareInfo(AudioEntity audioEntity, AudioDetailListEntity shortVideo) {
        if (audioEntity != null) {
            shareHelper.setAudioHash(audioEntity.hash);
            shareHelper.setAudioId(audioEntity.audio_id + "");
            String title = String.format("真刺激~这首歌《%1s》玩嗨了，每一秒都是高潮！", audioEntity.audio_name);
            shareHelper.setTitle(title);
            shareHelper.setDescription("最酷的音乐短视频长这样");

            // With no audio cover, the image falls back to the first video's list cover. With
            // neither a cover nor any videos, no image is set.
            if (!TextUtils.isEmpty(audioEntity.cover)) {
                shareHelper.setImagePath(audioEntity.cover);
            } else {
                if ((shortVideo != null) && (shortVideo.videos != null) && (shortVideo.videos.getList() != null) && shortVideo.videos.getList().size() > 0) {
                    OpusInfo opusInfo = shortVideo.videos.getList().get(0);
                    if (opusInfo != null) {
                        shareHelper.setImagePath(opusInfo.getListShowCover());
                    }
                }
            }
            shareReady = true;
        }
    }

    @Override
    public void onViewClick(View rootView) {
        audioPlayerView.initView(rootView);
    }

    /**
     * 加载音频
     *
     * @param audioDetail
     */
    public void loadAudio(AudioDetailListEntity audioDetail) {
        AudioEntity audioEntity = audioModel.getAudioEntity();
        // The entity comes from the cache service; the passed detail only supplies the fallback
        // share image.
        if (audioEntity != null) {
            audioPlayerView.setAudio(audioEntity);
            fillShareInfo(audioEntity, audioDetail);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the page leaves the audio paused and the view in state 2, the same state
        // used after stopping.
        musicPlayer.pause();
        audioPlayerView.setPlayState(2, 0);
    }

    public void downloadAudio(AudioEntity audioEntity) {
        downloadController.download(audioEntity, new AudioDownloadCallback() {
            @Override
            public void onPrepare() {
                // State 3 is the downloading state and carries the download percent.
                audioPlayerView.setPlayState(3, 0);
            }

            @Override
            public void onProgress(int percent) {
                audioPlayerView.setPlayState(3, percent);
            }

            @Override
            public void onStateChanged(AudioEntity audioEntity, int state, int error) {
                // The callback can arrive after the page has closed, so it returns early rather
                // than touching that page.
                if (getHostActivity() == null || getHostActivity().isFinishing()) {
                    return;
                }

                if (state == 1) {
                    // Playback only starts if this page is still in front; otherwise the view
                    // shows state 2 and nothing plays.
                    boolean isTopActivity = getHostActivity() == AppGlobal.getTopActivity();
                    if (isTopActivity) {
                        audioPlayerView.setPlayState(1, 0);
                        musicPlayer.play(audioEntity, true);
                    } else {
                        audioPlayerView.setPlayState(2, 0);
                    }
                } else if (state == 4) {
                    audioPlayerView.setPlayState(2, 0);
                } else {
                    if (downloadController != null) {
                        downloadController.showDownloadError(getHostActivity(), state, error);
                    }
                }
            }
        });
    }

    @Override
    public void onEvent(int what, Bundle msg) {
        switch (what) {
            case 1503:
                // The detail may be null; loadAudio only uses it for the fallback share image.
                AudioDetailListEntity entity = msg.getParcelable("extra_key_object");
                loadAudio(entity);
                setHeaderVisibility(View.VISIBLE);
                break;
            case 1506:
                int selected = msg.getInt("extra_key_int");
                audioPlayerView.onTabSelected(selected);
                break;
            case 1513:
                share();
                break;
        }
    }

    @Override
    public void playAudio() {
        AudioEntity audioEntity = audioModel.getAudioEntity();
        audioEntity.highPointCriclePlay = false;
        // Downloads are keyed by hash for audio_type 1 and by filenameHash otherwise.
        String hash = audioEntity.audio_type == 1 ? audioEntity.hash : audioEntity.filenameHash;
        DownloadItem downloadItem = downloadController.findDownloadItem(hash);
        // With a local file, the tap toggles: if audio is playing it stops, otherwise the file
        // path is set and playback starts. Without a local file the download runs, and its
        // callback starts playback.
        if (downloadItem != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.stop();
                audioPlayerView.setPlayState(2, 0);
            } else {
                audioEntity.path = downloadItem.getPath();
                musicPlayer.play(audioEntity, true);
                audioPlayerView.setPlayState(1, 0);
            }
        } else {
            downloadAudio(audioEntity);
        }

        // Reported on every tap, whether it played, stopped or started a download.
        StatisticsReporter.reportEvent("dk_music_collection_play_audio", "", statFrom);
    }

    @Override
    public void finishPage() {
        if (facade != null && facade.getActivity() != null) {
            facade.getActivity().finish();
        }
    }

    @Override
    public void share() {
        // Ignored until fillShareInfo has run.
        if (shareHelper != null && shareReady) {
            shareHelper.showShareDialog();
            StatisticsReporter.reportEvent("dk_music_collection_share", "", statFrom);
        }
    }

    @Override
    public void onActionClick() {

    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // Releases the share dialog and the download manager when the page is destroyed.
        if (shareHelper != null) {
            shareHelper.onDestroy();
        }
        if (downloadController != null) {
            downloadController.release();
        }
    }


    @Override
    public void setHeaderVisibility(int visibility) {
        audioPlayerView.setVisibility(visibility);
    }
}
