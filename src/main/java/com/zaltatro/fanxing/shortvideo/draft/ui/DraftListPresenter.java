/*
 * Runs the draft list screen. It loads saved drafts on a background thread, resets old expiry
 * stamps and passes the list to the view. It deletes one draft or all drafts asynchronously while
 * a loading indicator shows. It reopens a draft according to its session type. A RecordSession is
 * resumed through SessionManager after a permission request and, if needed, an audio or beat
 * download. An SMLvSession goes to the template editor and possibly a preview, after its materials
 * are checked locally and against the server. audioHelper and musicPicker are shared by these
 * flows and released in destroy().
 */
package com.zaltatro.fanxing.shortvideo.draft.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.shortvideo.draft.helper.DraftListeners;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.entrance.SvRecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;
import com.zaltatro.fanxing.shortvideo.download.AudioDownloadCallback;
import com.zaltatro.fanxing.shortvideo.download.BeatDownloadCallback;
import com.zaltatro.fanxing.shortvideo.download.DefaultAudioDownloadCallback;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftSession;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.frame.impl.BaseCommonPresenter;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.UploadStatus;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.protocol.BatchQueryRequest;
import com.zaltatro.svmontage.material.protocol.UploadEntryRequest;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.mv.CCMVPreviewActivity;
import com.zaltatro.svmontage.preview.SMPreviewActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

public class DraftListPresenter extends BaseCommonPresenter<DraftContract.DraftView> implements DraftContract.DraftPresenter {

    /**
     * Shared DraftManager instance that supplies the stored drafts and performs the asynchronous
     * single and bulk deletes.
     */
    private DraftManager draftManager = DraftManager.getInstance();

    /**
     * Downloads missing audio or beat material before a draft is reopened and shows download
     * errors. It is released in destroy().
     */
    private RecordMaterialManager audioHelper = new RecordMaterialManager(0);

    /**
     * Built in the constructor from the view cast to Activity. It opens the record screen when a
     * beat-point audio file is already on disk, and is released in destroy().
     */
    private SvRecordEntranceHelper musicPicker;

    public DraftListPresenter(DraftContract.DraftView commonView) {
        super(commonView);
        // The view must be an Activity; any other implementation makes this cast throw
        // ClassCastException before the entry check starts.
        musicPicker = new SvRecordEntranceHelper((Activity) commonView);

        //先检查下是否有大微剪权限
        checkBigUploadEntry();
    }

    /**
     * Asks the server whether the large upload entry is open and stores the answer under
     * "upload_big_entry". Network errors and failures leave the stored value as it was.
     */
    private void checkBigUploadEntry() {
        UploadEntryRequest request = new UploadEntryRequest(AppGlobal.getApplication());
        request.request(new BaseProtocol.ProtocolCallback() {
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    // Boolean.parseBoolean does not throw. "true" in any letter case gives true;
                    // anything else, including null or "1", gives false, and false is then stored.
                    boolean isOpenMv = Boolean.parseBoolean(data);
                    SpUtils.put(AppGlobal.getApplication(), "upload_big_entry", isOpenMv);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(Integer code, String reason) {

            }
        });
    }

    @Override
    public void loadDrafts() {
        // Because of subscribeOn below, getDrafts() runs on the io scheduler. An empty or null
        // list is signalled as an error instead of an empty list.
        Observable<List<VideoDraft>> observable = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object subscriber) {
                queryDrafts((Subscriber<? super List<VideoDraft>>) subscriber);
            }

            public void queryDrafts(Subscriber<? super List<VideoDraft>> subscriber) {
                List<VideoDraft> result = draftManager.getDrafts();
                if (ListUtils.isEmpty(result)) {
                    subscriber.onError(new Exception("无数据"));
                } else {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }
        });
        // Runs on the io thread before delivery. It changes the drafts in place and returns them
        // in their original order in a new list; a null or empty input gives an empty list.
        observable.map(new Func1() {
            @Override
            public Object call(Object o) {
                return refreshExpired((List<VideoDraft>) o);
            }

            public List<VideoDraft> refreshExpired(List<VideoDraft> videoDrafts) {
                List<VideoDraft> result = new ArrayList<>();
                if (videoDrafts != null && videoDrafts.size() > 0) {
                    for (int i = 0; i < videoDrafts.size(); i++) {
                        VideoDraft draft = videoDrafts.get(i);
                        DraftSession session = draft.getSession();
                        long current = System.currentTimeMillis();
                        // Example: expire 1000 and current 350459000 differ by 350458000, which
                        // exceeds 350457856, so expire and create time both become current. A
                        // difference of exactly 350457856 keeps the old values.
                        if ((current - session.getExpire()) > 350457856L) {
                            //如果过期，复位
                            session.setExpire(current);
                            //同时修改为更新时间，以便按时间排序
                            draft.setCreateTime(current);
                        }
                        result.add(draft);
                    }
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onError(Throwable e) {
                // An empty draft list also ends here, so the view receives null both when there
                // are no drafts and when reading them failed.
                DraftContract.DraftView draftView = getView();
                if (draftView != null) {
                    draftView.showDrafts(null);
                }
            }

            @Override
            public void onNext(Object o) {
                showDrafts((List<VideoDraft>) o);
            }

            @Override
            public void onCompleted() {

            }

            // Delivery is skipped when getView() returns null at the moment the asynchronous
            // result arrives.
            public void showDrafts(List<VideoDraft> result) {
                DraftContract.DraftView draftView = getView();
                if (draftView != null) {
                    draftView.showDrafts(result);
                }
            }
        });
    }

    @Override
    public void deleteDraft(VideoDraft entity) {
        // Returns without doing anything when ClickGuard.isFastClick() reports true.
        if (ClickGuard.isFastClick()) {
            return;
        }
        //此处弹框提示，不阻塞UI线程
        getView().showLoading("正在删除");
        // The listener runs when the deletion finishes. The loading indicator is hidden on both
        // outcomes, but the list is refreshed only when result is true.
        draftManager.deleteDraftAsync(entity, new DraftListeners.EmptyDraftListener() {
            @Override
            public void onDraftDeleted(boolean result, VideoDraft old) {
                super.onDraftDeleted(result, old);
                getView().hideLoading();
                if (result) {
                    getView().onRefresh();
                }
            }
        });
    }

    @Override
    public void openDraft(Context context, VideoDraft entity) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (UploadStatus.isUploading()) {
            ToastUtils2.makeTextToast(context, "请等待当前视频上传完成再编辑哦");
            return;
        }

        DraftSession session = entity.getSession();
        if (session instanceof RecordSession) {
            editRecordDraft(context, entity);
        } else if (session instanceof SMLvSession) {
            editLvSession(context, (SMLvSession) session);
        } else {
            ToastUtils2.makeTextToast(AppGlobal.getApplication(), "该草稿已损坏");
        }
    }

    /**
     * Reports the edit event with trace "3". A session with mvData takes the template path only if
     * the file at mvData.link exists. A session without mvData first re-validates its segment
     * materials against the server.
     */
    private void editLvSession(Context context, SMLvSession session) {
        StatisticsReporter.onEvent("dk_draft_list_edit_click", "3");
        if (session.mvData != null) {
            //如果模板数据可用，加载模板之后，进入预览界面
            if (FileIoUtils.isFileExist(session.mvData.link)) {
                // The beat carries session.mAudioEntity, so a null beat here means the session has
                // no audio.
                prepareBeat(session.mAudioEntity, new BeatCallback() {
                    @Override
                    public void onBeatReady(BeatEntity beat) {
                        if (beat == null) {
                            ToastUtils2.makeTextToast(AppGlobal.getApplication(), "该草稿已损坏");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("EXTRA_SESSION_ID", session.getSessionId());
                            // The session's own segment list is attached, so the template screen
                            // works on the same segment objects as the draft.
                            beat.mAudioSegements = session.mVideoList;
                            SvHelperProvider.getHelpers().templateHelper.openTemplateWithExtras(context, beat, bundle, 4);
                            // The template screen is started first and the MV preview for the
                            // session second.
                            CCMVPreviewActivity.start(context, session);
                        }
                    }
                });
            } else {
                ToastUtils2.makeTextToast(AppGlobal.getApplication(), "该草稿已损坏");
            }
        } else {
            // This is the session's own list, so nulling materials below changes the draft session
            // itself.
            final List<AudioSegementEntity> mVideoList = session.mVideoList;
            //验证文件是否存在，不存在的去掉
            for (AudioSegementEntity entity : mVideoList) {
                VideoMaterialEntity material = entity.mMaterial;
                if (material != null) {
                    // Only purely local materials are dropped: no videoId, a localId, and no file
                    // at link. For example, empty videoId, localId set and a deleted file gives
                    // mMaterial null. A material with a videoId is kept and checked by the batch
                    // query instead.
                    if (TextUtils.isEmpty(material.videoId) && !TextUtils.isEmpty(material.localId)
                            && !FileIoUtils.isFileExist(material.link)) {
                        //本地文件不存在的，视为半成品
                        entity.mMaterial = null;
                    }
                }
            }

            //新旧文件都存在才可以预览
            final Dialog dialog = DialogUtils.showLoadingDialog(context);
            // Queries the server for the segments' materials. Every callback path dismisses the
            // loading dialog first.
            BatchQueryRequest request = new BatchQueryRequest(context);
            request.requestBySegments(mVideoList, new BaseProtocol.CountListHandler<VideoMaterialEntity>() {
                @Override
                public void onCountList(int count, List<VideoMaterialEntity> dataList) {
                    dialog.dismiss();
                    // hasFull stays true only if every segment still has a material after this
                    // pass. A local material whose file exists counts as complete without a server
                    // match.
                    boolean hasFull = true;
                    for (AudioSegementEntity entity : mVideoList) {
                        if (entity.mMaterial != null) {
                            if (!TextUtils.isEmpty(entity.mMaterial.videoId)) {
                                //服务器素材，检查文件是否存在，有需要就更新链接
                                boolean found = false;
                                // Matching is by videoId. The first match wins, and its link and
                                // first frame replace the stored ones.
                                for (VideoMaterialEntity data : dataList) {
                                    if (TextUtils.equals(entity.mMaterial.videoId, data.videoId)) {
                                        entity.mMaterial.link = data.link;
                                        entity.mMaterial.firstFrameImg = data.firstFrameImg;
                                        entity.mMaterial.localId = null;//清空本地定义为服务器素材
                                        entity.mMaterial.isLocal = false;//修改为非本地素材
                                        found = true;
                                        break;
                                    }
                                }
                                // Example: segment A's videoId is in dataList, B's is not, and C
                                // is local with its file present. B loses its material and hasFull
                                // becomes false, so only the template screen opens and the preview
                                // does not.
                                if (!found) {
                                    //如果新服务器素材都不存在
                                    hasFull = false;
                                    entity.mMaterial = null;
                                }
                            }
                        } else {
                            hasFull = false;
                        }
                    }
                    // hasFull is reassigned above, so the anonymous callback needs this final copy
                    // to capture it.
                    final boolean finalHasFull = hasFull;
                    prepareBeat(session.mAudioEntity, new BeatCallback() {
                        @Override
                        public void onBeatReady(BeatEntity beat) {
                            if (beat == null) {
                                ToastUtils2.makeTextToast(AppGlobal.getApplication(), "该草稿已损坏");
                            } else {
                                Bundle bundle = new Bundle();
                                beat.mAudioSegements = mVideoList;
                                bundle.putString("EXTRA_SESSION_ID", session.getSessionId());
                                SvHelperProvider.getHelpers().templateHelper.openTemplateWithExtras(context, beat, bundle, 4);
                                //如果素材都完整，直接进入预览界面
                                if (finalHasFull) {
                                    // The preview receives the whole session as a parcel under
                                    // ":data" and opens only when no segment was left without
                                    // material.
                                    Bundle param = new Bundle();
                                    param.putParcelable(":data", session);
                                    SMPreviewActivity.start(context, param);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onNetworkError() {
                    dialog.dismiss();
                    ToastUtils2.makeTextToast(context, "网络异常");
                }

                @Override
                public void onFail(Integer code, String reason) {
                    dialog.dismiss();
                    // The server reason is shown as given; a null reason shows the text "null".
                    ToastUtils2.makeTextToast(context, "" + reason);
                }
            });
        }
    }

    /**
     * Builds a BeatEntity around the given audio and hands it to callback once the audio file is
     * on disk. This happens immediately when the file exists, or after fetchAudio succeeds. A null
     * audio gives callback null, which every caller treats as a damaged draft. On a failed
     * download only the error is shown, and callback is never called.
     */
    private void prepareBeat(AudioEntity audioEntity, final BeatCallback callback) {
        final BeatEntity beat = new BeatEntity();
        beat.audio = audioEntity;
        if (audioEntity != null) {
            //如果文件不存在，先下载
            if (!FileUtils2.exists(audioEntity.path)) {
                if (audioHelper != null) {
                    audioHelper.fetchAudio(audioEntity, new DefaultAudioDownloadCallback() {
                        @Override
                        public void onStateChanged(AudioEntity entity, int success, int reason) {
                            super.onStateChanged(entity, success, reason);
                            // Only success == 1 counts as a finished download. The beat still
                            // refers to the audioEntity passed to this method, not to the entity
                            // reported here.
                            if (success == 1) {
                                if (audioHelper != null) {
                                    callback.onBeatReady(beat);
                                }
                            } else {
                                if (audioHelper != null) {
                                    audioHelper.showDownloadError(AppGlobal.getApplication(), success, reason, null);
                                }
                            }
                        }
                    });
                }
            } else {
                callback.onBeatReady(beat);
            }
        } else {
            callback.onBeatReady(null);
        }
    }

    /**
     * Runs after the record permission request. It reports the mode as trace 1 for record, 2 for
     * upload and 0 otherwise. The session is resumed only if SessionManager judges it valid, after
     * downloading the audio or beat if the audio file is missing; an invalid session is passed to
     * the view as a broken draft.
     */
    private void editRecordDraft(final Context context, final VideoDraft item) {
        checkRecordPermission(context, new Runnable() {
            @Override
            public void run() {
                // The cast holds because openDraft calls this only for RecordSession sessions.
                final RecordSession session = (RecordSession) item.getSession();
                int trace = 0;
                if (session.isRecordMode()) {
                    trace = 1;
                } else if (session.isUploadMode()) {
                    trace = 2;
                }

                StatisticsReporter.onEvent("dk_draft_list_edit_click", "" + trace);
                final AudioEntity audio = session.getAudioEntity();
                if (audio != null) {
                    //如果文件不存在，先下载
                    if (!FileUtils2.exists(audio.path)) {
                        if (audioHelper != null) {
                            final BeatEntity beat = session.getBeatEntity();
                            // Beat mode with a stored beat downloads the whole beat; every other
                            // case downloads only the audio.
                            if (session.isBeatMode() && beat != null) {
                                audioHelper.downloadBeat(context, beat, new BeatDownloadCallback(beat) {
                                    @Override
                                    public void onBeatStateChanged(BeatEntity entity, int result, int reason) {
                                        super.onBeatStateChanged(entity, result, reason);
                                        if (result == 1) {
                                            if (audioHelper != null) {
                                                if (SessionManager.getInstance().isSessionValid((DraftSession) session)) {
                                                    // resume needs an Activity, so context must be one;
                                                    // any other Context throws ClassCastException here.
                                                    SessionManager.getInstance().resume((Activity) context, session);
                                                } else {
                                                    getView().onBrokenDraft(item);
                                                }
                                            }
                                        } else {
                                            if (audioHelper != null) {
                                                // A result other than 1 only shows the error, and
                                                // the draft stays closed.
                                                audioHelper.showDownloadError(context, result, reason, null);
                                            }
                                        }
                                    }
                                });
                            } else {
                                audioHelper.downloadAudio(context, audio, new AudioDownloadCallback() {
                                    @Override
                                    public void onPrepare() {
                                    }

                                    @Override
                                    public void onStateChanged(AudioEntity entity, int result, int reason) {
                                        if (result == 1) {
                                            //只有文件成功才重进录制界面
                                            if (audioHelper != null) {
                                                if (SessionManager.getInstance().isSessionValid((DraftSession) session)) {
                                                    SessionManager.getInstance().resume((Activity) context, session);
                                                } else {
                                                    getView().onBrokenDraft(item);
                                                }
                                            }
                                        } else {
                                            if (audioHelper != null) {
                                                audioHelper.showDownloadError(context, result, reason, null);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onProgress(int progress) {
                                    }
                                });
                            }
                        }
                    } else {
                        //如果文件存在，检查Session是否可用
                        if (SessionManager.getInstance().isSessionValid((DraftSession) session)) {
                            // With the file already present, no download is needed and validity
                            // alone decides between resuming and reporting a broken draft.
                            SessionManager.getInstance().resume((Activity) context, session);
                        } else {
                            getView().onBrokenDraft(item);
                        }
                    }
                } else {
                    //如果无音频，检查Session是否可用
                    if (SessionManager.getInstance().isSessionValid((DraftSession) session)) {
                        SessionManager.getInstance().resume((Activity) context, session);
                    } else {
                        getView().onBrokenDraft(item);
                    }
                }
            }
        });
    }

    private void checkRecordPermission(final Context context, final Runnable action) {
        // Every record entry point goes through here. It hands action, the record-denied message
        // and a no-op Runnable to PermissionUtils, so this presenter adds no handling of its own
        // on the other path.
        PermissionUtils.requestCameraAudioStoragePermissions(context, context.getString(R.string.permission_denied_record), action, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void clearAll() {
        if (ClickGuard.isFastClick()) {
            return;
        }
        //此处弹框提示，不阻塞UI线程
        getView().showLoading("正在清除");
        // Unlike a single delete, the list is refreshed through refreshDrafts() whatever the
        // result.
        draftManager.deleteAllDraftsAsync(new DraftListeners.EmptyDraftListener() {
            @Override
            public void onResult(boolean result) {
                super.onResult(result);
                getView().hideLoading();
                getView().refreshDrafts();
            }
        });
    }

    @Override
    public void editDraft(Activity activity, VideoDraft draft) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (draft != null) {

            if (UploadStatus.isUploading()) {
                ToastUtils2.makeTextToast(activity, "请等待当前视频上传完成再编辑哦");
                return;
            }
            StatsReporter.reportDraftClickMenu("1");
            final DraftSession session = draft.getSession();
            if (session instanceof RecordSession) {
                openRecordSession(activity, session);
            } else if (session instanceof SMLvSession) {
                openLvPreview(activity, (SMLvSession) session);
            }
        }
    }

    /**
     * Opens the template editor with a new list built from copyPureDate() of each segment, not the
     * session's own list. No session id extras and no preview are passed, so the draft itself is
     * not reopened.
     */
    private void openLvPreview(Activity activity, SMLvSession session) {
        List<AudioSegementEntity> data = new ArrayList<>();
        List<AudioSegementEntity> mVideoList = session.getVideoList();
        for (AudioSegementEntity segementEntity : mVideoList) {
            data.add(segementEntity.copyPureDate());
        }
        AudioEntity entity = session.mAudioEntity;
        BeatEntity beat = new BeatEntity();
        beat.audio = entity;
        beat.mAudioSegements = data;
        SvHelperProvider.getHelpers().templateHelper.openTemplate(activity, beat, 4);
    }

    /**
     * Checks in order. A config that forbids publishing shows the entrance guide. A publisher that
     * is not fully enabled shows a toast. Otherwise the permission request runs, followed by the
     * record prerequisites check.
     */
    private void openRecordSession(final Activity context, final DraftSession session) {
        if (PublishManager.getInstance().hasConfig() &&
                PublishManager.getInstance().isForbiddenByConfig()) {
            PublishManager.getInstance().showEntranceGuide(context);
        } else if (!PublishManager.getInstance().isFullyEnabled()) {
            //暂时不支持，敬请期待
            ToastUtils2.makeTextToast(context, "暂不支持录制功能");
        } else {
            checkRecordPermission(context, new Runnable() {
                @Override
                public void run() {
                    if (PermissionUtils.checkRecordPrerequisites(context)
                            && session != null) {
                        AudioEntity entity = session.getAudioEntity();
                        if (entity != null) {
                            // Only audio_type 3 with its file on disk goes straight to
                            // musicPicker, after start is reset to 0. Any other audio, on disk or
                            // not, is downloaded first.
                            if (entity.audio_type == 3 && FileUtils2.exists(entity.path)) {
                                entity.start = 0;//设定下时间，复位
                                entity.isBeatPointTab = true;
                                entity.h5Source = "4";
                                //如果文件存在，直接进入录制界面
                                if (musicPicker != null) {
                                    musicPicker.openRecord(0, null, entity, null, 0);
                                }
                            } else {
                                //如果文件不存在，先下载
                                if (audioHelper != null) {
                                    audioHelper.downloadAudio(context,
                                            entity, new
                                                    AudioDownloadCallback() {
                                                @Override
                                                public void onPrepare() {
                                                }

                                                @Override
                                                public void onStateChanged(AudioEntity audioEntity, int result,
                                                                           int reason) {
                                                    if (result == 1) {
                                                        //只有文件成功才重进录制界面
                                                        if (audioHelper != null) {
                                                            // The downloaded entity gets the same tab flag and
                                                            // source as the direct path, but its start is not
                                                            // reset.
                                                            audioEntity.isBeatPointTab = true;//设置卡点音乐，进入卡点音乐tab
                                                            audioEntity.h5Source = "4";
                                                            audioHelper.enterRecordMode(context, audioEntity);
                                                        }
                                                    } else {
                                                        if (audioHelper != null) {
                                                            audioHelper.showDownloadError(context, result, reason, null);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onProgress(int progress) {
                                                }
                                            });
                                }
                            }
                        } else {
                            // A session without audio cannot be recorded again from here, so it is
                            // reported as damaged.
                            ToastUtils2.makeTextToast(AppGlobal.getApplication(), "该草稿已损坏");
                        }
                    }
                }
            });
        }
    }

    /**
     * Delivered by prepareBeat; a null beat means the draft has no audio.
     */
    interface BeatCallback {
        void onBeatReady(BeatEntity beat);
    }

    @Override
    public void destroy() {
        // The base presenter is destroyed first, then both helpers are released.
        super.destroy();
        if (audioHelper != null) {
            audioHelper.release();
        }
        if (musicPicker != null) {
            musicPicker.release();
        }
    }


}
