/*
 * Starts the beat-montage flow for a BeatEntity, using one shared MontageModuleHelper instance.
 * open and preview stop first if a publish is running or the user is not logged in. Otherwise they
 * prepare the montage and ask the server whether the song may be recorded with, and an accepted
 * reply replaces the entity's audio. Missing audio segments are then fetched behind a loading
 * dialog. openWithArgs hands the entity to the material selection screen, and the session it
 * produces goes to one of two preview activities. Each network step reports a failure by toast and
 * ends the flow.
 */
package com.zaltatro.svmontage.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.shortvideo.helper.MontageModuleHelper;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.AudioRecordPlayProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.RecordAudioEntity;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.protocol.AudioSegmentRequest;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.selection.MinDurationFilter;
import com.zaltatro.svmontage.material.selection.SelectionBuilder;
import com.zaltatro.svmontage.material.selection.SelectionListenerAdapter;
import com.zaltatro.svmontage.mv.CCMVPreviewActivity;
import com.zaltatro.svmontage.preview.SMPreviewActivity;

import java.util.List;

public class BeatMontageLauncher implements MontageModuleHelper {

    /**
     * Initialization-on-demand holder: the instance is built the first time getInstance touches
     * this class, and JVM class loading makes that creation happen once, even across threads.
     */
    private static class SingletonHolder {
        private static final BeatMontageLauncher INSTANCE = new BeatMontageLauncher();
    }

    public static BeatMontageLauncher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain the launcher.
     */
    private BeatMontageLauncher() {
    }

    @Override
    public void open(Context activity, final BeatEntity entity) {
        // Fixes selectFrom to 2; the value is carried through to SelectionBuilder.setSelectFrom.
        this.preview(activity, entity, 2);
    }

    @Override
    public void preview(Context activity, final BeatEntity entity, int selectFrom) {
        // Checks run in order: an ongoing publish blocks the flow with a toast, then a logged-out
        // user is sent to login. prepareMontage runs only after both checks pass.
        if (SvHelperProvider.getHelpers().mainHelper.isPublishing()) {
            ToastUtils2.makeTextToast(activity,"当前有视频发布正在发布中，请稍候");
            return;
        }

        if (!UserSession.isLoggedIn()) {
            SvHelperProvider.getHelpers().mainHelper.startLogin(activity);
            return;
        }
        SvHelperProvider.getHelpers().mainHelper.prepareMontage();
        requestRecordAudio(activity, entity, selectFrom);
    }

    /**
     * Takes the song from beat.audio and asks AudioRecordPlayProtocol to authorize it by hash,
     * album audio id and audio id. With no audio it shows a toast and returns before any request
     * is made.
     */
    public void requestRecordAudio(final Context activity, final BeatEntity beat, final int selectFrom) {
        AudioEntity audioEntity = beat.audio;
        if (audioEntity == null) {
            ToastUtils2.makeTextToast(AppGlobal.getApplication(),"暂不能使用此歌曲制作串串视频");
            return;
        }
        new AudioRecordPlayProtocol(AppGlobal.getApplication()).requestAuthAudioRecordPlay(audioEntity.hash, audioEntity.albumAudioId, "" + audioEntity.audio_id, new BaseProtocol.ClassObjectHandler<RecordAudioEntity>() {
            @Override
            public void onObject(RecordAudioEntity resp) {
                // Accepts only a non-null reply whose is_part is false; a partial or missing reply
                // ends the flow with a toast.
                if (null != resp && !resp.is_part) {

                    beat.audio = resp.info;

                    // is_replace only adds a toast; the reply's info replaces the audio either
                    // way.
                    if (resp.is_replace) {
                        ToastUtils2.makeTextToast(AppGlobal.getApplication(),"已为你替换为免费版本");
                    }
                    // Copies album_audio_id into albumAudioId, the field that the segment request
                    // and the stats report read later.
                    resp.info.albumAudioId = resp.info.album_audio_id;
                    beat.audio = resp.info;
                    loadSegmentsThenLaunch(activity, beat, selectFrom);
                } else {
                    ToastUtils2.makeTextToast(activity,"该歌曲为Acme付费音乐，暂无法使用");
                }
            }

            @Override
            public void onNetworkError() {
                // A network error falls through to the same toast as a server failure.
                onFail(0, null);
            }

            @Override
            public void onFail(Integer code, String message) {
                ToastUtils2.makeTextToast(AppGlobal.getApplication(),"网络异常，请稍后重试");
            }
        });

    }

    /**
     * Loads the audio segments when they are missing, then opens the material selection.
     */
    private void loadSegmentsThenLaunch(final Context activity, final BeatEntity entity, final int requestCode) {
        // The dialog is created up front but shown only when a request is needed; requestCode is
        // passed on as selectFrom.
        final Dialog loadingDialog = DialogUtils.createLoadingDialog(activity);
        // Segments already cached on the entity skip the request, so the dialog was never shown
        // and dismissing it just discards it.
        if (entity.mAudioSegements != null && !entity.mAudioSegements.isEmpty()) {
            openForResult(activity, entity, requestCode);
            loadingDialog.dismiss();
            return;
        }
        loadingDialog.show();
        AudioEntity audioEntity = entity.audio;
        AudioSegmentRequest tipsProtocol = new AudioSegmentRequest(activity);
        tipsProtocol.requestSegmentsByAudio(audioEntity.albumAudioId, audioEntity.hash, String.valueOf(audioEntity.audio_id), new BaseProtocol.ListHandler<AudioSegementEntity>() {
            @Override
            public void onList(List<AudioSegementEntity> list) {

                // If the screen is gone, the reply is dropped without touching the dialog or
                // opening the selection screen; the context is cast to Activity for this check.
                if (activity == null || ((Activity)activity).isFinishing()) {
                    return;
                }
                if (list != null) {

                    // Each segment with a video gets its own VideoMaterialEntity copy in
                    // mMaterial; segments without a video keep mMaterial unset.
                    for (AudioSegementEntity audioSegementEntity : list) {
                            if(audioSegementEntity.video != null){
                                VideoMaterialEntity material  = VideoMaterialEntity.copy(audioSegementEntity.video);
                                audioSegementEntity.mMaterial = material;
                            }
                    }

                }
                loadingDialog.dismiss();
                entity.mAudioSegements = list;
                // The bitwise AND keeps has_segements true only when it was already true and the
                // list has items. For example, true with an empty list gives false, and a null or
                // empty list then makes openForResult show a toast and stop.
                entity.has_segements = entity.has_segements & (list!=null&&!list.isEmpty());
                openForResult(activity, entity, requestCode);
            }

            @Override
            public void onNetworkError() {
                if (activity == null || ((Activity) activity).isFinishing()) {
                    return;
                }
                // Reuses onFail with a fixed code and message, so the dialog is dismissed and the
                // message shown.
                onFail(600001, "当前没有网络,请检查网络设置");
            }

            @Override
            public void onFail(Integer code, String message) {
                if (activity == null || ((Activity) activity).isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
                // A null or empty server message falls back to a generic retry toast.
                String tips = TextUtils.isEmpty(message) ? "操作失败，请重试" : message;
                ToastUtils2.makeTextToast(activity,tips);
            }
        });
    }

    @Override
    public void openForResult(Context activity, BeatEntity entity, int selectFrom) {
        openWithArgs(activity, entity, null, selectFrom);
    }

    @Override
    public void openWithArgs(final Context activity, final BeatEntity entity, Bundle bundle, final int requestCode) {
        // Selection needs audio and at least one segment; anything else shows a toast and returns
        // without starting the builder.
        if (entity == null || entity.audio == null
                || (entity.mAudioSegements == null || entity.mAudioSegements.isEmpty())
                ) {
            ToastUtils2.makeTextToast(AppGlobal.getApplication(),"暂不能使用此歌曲制作串串视频");
            return;
        }
        // Builds the selection screen with a MinDurationFilter, a three-column grid, the caller's
        // selectFrom and extras, and select mode 0.
        SelectionBuilder.create(activity, false).addFilter(new MinDurationFilter())
                .setSpanCount(3).setBeat(entity)
                .setSelectFrom(requestCode).setExtras(bundle).setSelectMode(0)
                .start(new SelectionListenerAdapter() {

                    @Override
                    public void onResult(List<AudioSegementEntity> items, Context context) {
                    }

                    @Override
                    public void onSessionReady(SMLvSession session) {
                        // A session carrying mvData is reported to StatsReporter by album audio id
                        // and opens CCMVPreviewActivity. Otherwise the session is parceled under
                        // the :data key and passed to SMPreviewActivity.
                        if(session.mvData != null){
                            StatsReporter.reportLvMvPreviewExp(session.mAudioEntity.albumAudioId);
                            CCMVPreviewActivity.start(activity,session);
                        }else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable(":data", session);
                            SMPreviewActivity.start(activity, bundle);
                        }
                    }
                }, false);
    }
}
