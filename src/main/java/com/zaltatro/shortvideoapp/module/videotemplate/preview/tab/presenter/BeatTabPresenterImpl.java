/*
 * Loads the beat tab's list, optionally putting one beat first, and handles a chosen beat by
 * downloading its audio, getting its segments and opening the segment chooser. load picks a path
 * from fromSource; requestBeat resolves a song through a play-record request and then always falls
 * through to requestBeatList, which also asks for topic details when a topicId was given.
 * selectedBeat is shared state: set in the constructor, replaced or cleared by requestBeat, and
 * read by requestBeatList to lead the list. Every asynchronous callback first checks isDestroyed,
 * so replies after stop or destroy are ignored.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.beat.KadianTabProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.download.DefaultAudioDownloadCallback;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordBeatEntity;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.protocol.RecordPlayProtocol;
import com.zaltatro.fanxing.shortvideo.song.manager.SongSelectManager;
import com.zaltatro.fanxing.shortvideo.topic.api.TopicDetailRequest;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.frame.impl.BaseCommonPresenter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.fromting.SvChoseAudioFragment;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.protocol.AudioSegmentRequest;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.contract.BeatTabContract;

import java.util.ArrayList;
import java.util.List;

public class BeatTabPresenterImpl extends BaseCommonPresenter<BeatTabContract.BeatTabView>
        implements BeatTabContract.BeatTabPresenter {
    /**
     * Chooses the load path in load: values 1, 2 and 3 are handled, any other value loads nothing.
     */
    private final int fromSource;
    private String songHash, albumAudioId;
    private int songId;
    private String topicId;
    private BeatEntity selectedBeat;

    private RecordMaterialManager audioDownloader;

    /**
     * bundle may be null, leaving topicId null; a missing key gives ""; either way the topic
     * request is skipped.
     */
    public BeatTabPresenterImpl(BeatTabContract.BeatTabView view, Bundle bundle, BeatEntity beat, int songId, String albumAudioId, String hash, int fromSource) {
        super(view);
        this.selectedBeat = beat;
        this.songId = songId;
        this.albumAudioId = albumAudioId;
        this.songHash = hash;
        this.fromSource = fromSource;
        if (bundle != null) {
            this.topicId = bundle.getString("topicId", "");
        }
    }

    @Override
    public void load() {
        // Case 1 goes straight to the list when there is no hash and no positive songId, else
        // resolves the song; case 2 resolves the audio of the beat passed in, without showing
        // loading; case 3 always resolves. Example: songId 0 with empty hash reaches
        // requestBeatList in cases 1 and 3 alike, since requestBeat also falls back on an empty
        // hash.
        switch (fromSource) {
            case 1:
                getView().setLoading(true);
                if (TextUtils.isEmpty(songHash) && songId <= 0) {
                    requestBeatList();
                } else {
                    requestBeat(songId, albumAudioId, songHash);
                }
                break;
            case 2:
                if (selectedBeat != null && selectedBeat.audio != null) {
                    requestBeat(selectedBeat.audio.audio_id, selectedBeat.audio.albumAudioId, selectedBeat.audio.hash);
                }
                break;
            case 3:
                getView().setLoading(true);
                requestBeat(songId, albumAudioId, songHash);
                break;
            default:
                break;
        }
    }

    @Override
    public void selectBeat(BeatEntity beat) {
        downloadAudio(beat);
    }

    private void downloadAudio(final BeatEntity beat) {
        // Nothing happens for a beat without audio or once the presenter is stopped or destroyed.
        if (beat == null || beat.audio == null || isDestroyed()) {
            return;
        }
        // One downloader is made lazily, reused for later choices and released in destroy.
        if (audioDownloader == null) {
            audioDownloader = new RecordMaterialManager();
        }
        final AudioEntity audioItem = beat.audio;
        getView().setLoading(true);
        final Context context = getView().getActivity();
        audioDownloader.downloadAudio(context, audioItem, new DefaultAudioDownloadCallback() {
            @Override
            public void onStateChanged(AudioEntity audioEntity, int state, int progress) {
                if (isDestroyed()) {
                    return;
                }
                // State 1 copies the downloaded path and lyric fields onto the beat's own audio
                // object, so the chooser receives the beat with the local file; state 5 is passed
                // over silently and any other state shows a fixed toast. Loading is cleared for
                // every state reported.
                if (state == 1) {
                    if (audioEntity != null) {
                        audioItem.path = audioEntity.path;
                        audioItem.lyricPath = audioEntity.lyricPath;
                        audioItem.lyricAdjustMs = audioEntity.lyricAdjustMs;
                    }
                    prepareSegments(beat);
                } else if (state != 5) {
                    ToastUtils2.makeTextToast(context, "音乐下载失败");
                }
                getView().setLoading(false);
            }
        });
    }

    private void prepareSegments(final BeatEntity entity) {
        // Segments already on the beat open the chooser at once; otherwise they are requested for
        // the audio's albumAudioId and hash.
        if (entity.mAudioSegements != null && !entity.mAudioSegements.isEmpty()) {
            openSegmentChooser(entity);
            getView().setLoading(false);
        } else {
            AudioEntity audioEntity = entity.audio;
            AudioSegmentRequest request = new AudioSegmentRequest(getView().getActivity());
            request.requestSegments(audioEntity.albumAudioId, audioEntity.hash, new BaseProtocol.ListHandler<AudioSegementEntity>() {
                @Override
                public void onList(List<AudioSegementEntity> data) {
                    if (isDestroyed()) {
                        return;
                    }
                    // has_segements stays true only if it was true and the reply is non-empty, for
                    // example true with an empty reply becomes false. The chooser opens only if
                    // mAudioSegements ends up non-empty.
                    AudioSegementEntity.filter(entity, data);
                    entity.has_segements = entity.has_segements & (data != null && !data.isEmpty());
                    getView().setLoading(false);
                    openSegmentChooser(entity);
                }

                @Override
                public void onNetworkError() {
                    if (isDestroyed()) {
                        return;
                    }
                    // A network error is sent through onFail with a fixed code and message, so it
                    // takes the same toast path.
                    onFail(600001, "当前没有网络,请检查网络设置");
                }

                @Override
                public void onFail(Integer code, String msg) {
                    if (isDestroyed()) {
                        return;
                    }
                    getView().setLoading(false);
                    // An empty server message is replaced with a fixed default before the toast.
                    if (TextUtils.isEmpty(msg)) {
                        msg = "操作失败，请重试";
                    }
                    getView().showToast(msg);
                }
            });
        }
    }

    private void openSegmentChooser(BeatEntity beat) {
        // The chooser gets the beat as a parcelable and the fromSource value; without segments
        // nothing opens.
        if (beat != null && beat.mAudioSegements != null && !beat.mAudioSegements.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("com.zaltatro.shortvideo.record.FROM_TING", beat);
            bundle.putInt("KEY_KANDIAN_FROM", fromSource);
            SvChoseAudioFragment.start(getView().getActivity(), bundle);
        }
    }

    /**
     * An empty hash skips the song lookup; songId is sent as text, for example 42 becomes "42".
     */
    public void requestBeat(int songId, String albumAudioId, String hash) {
        if (TextUtils.isEmpty(hash)) {
            requestBeatList();
        } else {
            RecordPlayProtocol protocol = new RecordPlayProtocol(AppGlobal.getApplication());
            protocol.playRecord(hash, albumAudioId, songId + "", 1, new BaseProtocol.ClassObjectHandler<RecordBeatEntity>() {

                @Override
                public void onObject(RecordBeatEntity data) {
                    if (isDestroyed()) {
                        return;
                    }
                    // If usable, the resolved kadian becomes the selected beat with play copied
                    // onto it, and the report value is "2" with a replace tip when is_replace is
                    // set, else "1"; a null kadian clears the selection with no report. If not
                    // usable, the selection is cleared, a tip is shown and "3" is reported.
                    if (data.can_use) {
                        selectedBeat = data.kadian;
                        if (selectedBeat != null) {
                            selectedBeat.play = data.play;

                            if (data.is_replace) {
                                StatisticsReporter.report("dk_shoot_beatpoint_select_paid_music", "2");
                                String tip = AppGlobal.getApplication().getString(R.string.fx_sv_replace_audio_tip, data.kadian.audio.audio_name);
                                ToastUtils2.makeTextToastWithDuration(AppGlobal.getApplication(), tip, Toast.LENGTH_LONG);
                            } else {
                                StatisticsReporter.report("dk_shoot_beatpoint_select_paid_music", "1");
                            }
                        }
                    } else {
                        selectedBeat = null;
                        String tip = AppGlobal.getApplication().getString(R.string.fx_sv_beat_tab_can_not_use_tip);
                        ToastUtils2.makeTextToastWithDuration(AppGlobal.getApplication(), tip, Toast.LENGTH_LONG);
                        StatisticsReporter.report("dk_shoot_beatpoint_select_paid_music", "3");
                    }
                    // The list is loaded after every reply, so the new selection, or its absence,
                    // is reflected at the top.
                    requestBeatList();
                }


                @Override
                public void onNetworkError() {
                    if (isDestroyed()) {
                        return;
                    }
                    // On failure the list is still loaded, keeping whatever selectedBeat held
                    // before.
                    requestBeatList();
                }

                @Override
                public void onFail(Integer code, String msg) {
                    if (isDestroyed()) {
                        return;
                    }
                    // Same fallback as a network error: the list loads with the earlier selection.
                    requestBeatList();
                }
            });
        }
    }

    /**
     * The list request and the topic request are started together; neither waits for the other.
     */
    public void requestBeatList() {
        KadianTabProtocol protocol = new KadianTabProtocol(getView().getActivity());
        protocol.requestKadianTab(new BaseProtocol.ListHandler<BeatEntity>() {

            @Override
            public void onList(List<BeatEntity> data) {
                if (isDestroyed() || getView() == null) {
                    return;
                }
                // Moves the selected beat to the front: its hash match is dropped, then it is
                // inserted at 0. Example: [A, B, C] with a selection matching B gives [S, A, C];
                // with no match it gives [S, A, B, C].
                if (selectedBeat != null) {
                    removeSelectedFrom(data);
                    data.add(0, selectedBeat);
                    getView().showBeats(data);
                } else {
                    getView().showBeats(data);
                }
                getView().showStatus(0);
            }

            @Override
            public void onNetworkError() {
                if (isDestroyed() || getView() == null) {
                    return;
                }
                // Network failure and server failure both show status 1.
                getView().showStatus(1);

            }

            @Override
            public void onFail(Integer code, String msg) {
                if (isDestroyed() || getView() == null) {
                    return;
                }
                getView().showStatus(1);

            }
        });
        requestTopicInfo();
    }

    private void requestTopicInfo() {
        if (!TextUtils.isEmpty(topicId)) {
            TopicDetailRequest request = new TopicDetailRequest(AppGlobal.getApplication());
            request.getTopicDetail(topicId, new BaseProtocol.ClassObjectHandler<TopicDetailListEntity>() {

                @Override
                public void onObject(TopicDetailListEntity topicDetailListEntity) {
                    if (isDestroyed()) {
                        return;
                    }
                    // Each topic audio becomes an AudioInfo of audio_id and hash, in the reply's
                    // order; no audios gives an empty list.
                    List<TopicEntity.AudioInfo> list = new ArrayList<TopicEntity.AudioInfo>();
                    if (topicDetailListEntity != null && topicDetailListEntity.audios != null && topicDetailListEntity.audios.size() > 0) {
                        for (int i = 0; i < topicDetailListEntity.audios.size(); i++) {
                            TopicEntity.AudioInfo audioInfo = new TopicEntity.AudioInfo(
                                    topicDetailListEntity.audios.get(i).audio_id,
                                    topicDetailListEntity.audios.get(i).hash
                            );
                            list.add(audioInfo);
                        }
                    }
                    // A null reply ends here without storing anything.
                    if (topicDetailListEntity == null) {
                        return;
                    }
                    VideoTopicExtraInfoEntity topicEntity = new VideoTopicExtraInfoEntity(
                            topicDetailListEntity.getId(),
                            topicDetailListEntity.getTitle(),
                            topicDetailListEntity.getMark(),
                            topicDetailListEntity.getParticipants(),
                            list
                    );


                    // The topic is stored in the SongSelectManager singleton, not passed to the
                    // view.
                    SongSelectManager.getInstance().setTopicInfo(topicEntity);
                }

                @Override
                public void onFail(Integer code, String msg) {
                    if (isDestroyed()) {
                        return;
                    }
                }

                @Override
                public void onNetworkError() {
                    if (isDestroyed()) {
                        return;
                    }
                    // Routed to onFail, which only checks the lifecycle, so a failed topic request
                    // shows nothing.
                    onFail(-1, "");
                }
            });
        }
    }

    // Drops the entry with the selected beat's audio so it is not listed twice.
    private void removeSelectedFrom(List<BeatEntity> list) {
        // With no selection there is nothing to remove.
        if (selectedBeat == null) {
            return;
        }
        // Only the first entry with an equal hash is removed. If the selected beat has no audio,
        // the NullPointerException is caught and the list is left whole.
        try {
            int removeIndex = -1;
            for (int i = 0; i < list.size(); i++) {
                BeatEntity entity = list.get(i);
                if (entity.audio != null && entity.audio.hash != null) {
                    if (entity.audio.hash.equals(selectedBeat.audio.hash)) {
                        removeIndex = i;
                        break;
                    }
                }
            }
            if (removeIndex != -1) {
                list.remove(removeIndex);
            }
        } catch (Exception e) {

        }

    }

    private boolean isDestroyed() {
        // True after onStop as well as onDestroy, or when no view is attached, so replies arriving
        // while the screen is stopped are dropped for good.
        return getLifeStatus() == LifeStatus.ON_DESTROY || getLifeStatus() == LifeStatus.ON_STOP || getView() == null;
    }

    /**
     * start, resume, pause and stop have no work here; loading starts only through load.
     */
    @Override
    public void start() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {
        // The downloader exists only if a beat was chosen, hence the null check before release.
        super.destroy();
        if (audioDownloader != null) {
            audioDownloader.release();
        }
    }

    @Override
    public void onLevelChanged(int level) {

    }
}
