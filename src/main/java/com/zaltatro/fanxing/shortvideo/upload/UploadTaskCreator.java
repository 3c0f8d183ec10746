/*
 * Builds and hands out the steps of a short-video publish pipeline for one RecordSession:
 * rendering effects and audio into the final video, saving a gallery copy, making still and
 * animated covers, uploading each file, and calling the publish interface. createTask maps a step
 * name to an inner Task. Every task reads and writes the shared session, so paths and URLs written
 * by one step are what later steps read. Uploads go through requestAuth, then initUpload, then a
 * chunked or single-shot transfer in UploadManager, and finish by storing the returned link on the
 * session. Progress and failures reach the current UploadView as numeric event codes, and long
 * media jobs block the task thread on a CountDownLatch until a callback releases it.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.permission.PermissionRequest;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.common.color.ColorResolver;
import com.zaltatro.fanxing.common.helper.HardwareDecodeHelper;
import com.zaltatro.fanxing.common.verify.RiskControlVerifier;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.VideoImportHelper;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.fanxing.shortvideo.protocol.SaveVideoProtocol;
import com.zaltatro.fanxing.shortvideo.upload.view.UploadView;
import com.zaltatro.fanxing.shortvideo.utils.StatisticFromMapper;
import com.zaltatro.fanxing.webp.WebPFactory;
import com.zaltatro.fanxing.webp.WebPMuxHelper;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ErrorAction;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.shortvideo.common.util.MediaDurationUtils;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.common.util.SvLogger;
import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.base.api.AudioExtractPcmApi;
import com.zaltatro.shortvideo.media.base.api.AudioReplaceApi;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.api.VideoImportToConcatApi;
import com.zaltatro.shortvideo.media.base.api.VideoUnionApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoImportToConcat;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoMultiSnapshot;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.process.api.MediaProcessApi;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideoapp.common.util.ReportInfoBuilder;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.distinguishsong.FingerHelper;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDyResDirs;
import com.zaltatro.shortvideoapp.module.effect.sound.helper.SvSoundEffectHelper;
import com.zaltatro.shortvideoapp.module.multishow.MultiShowCoverHelper;
import com.zaltatro.shortvideoapp.module.publish.entity.SvSaveResultEntity;
import com.zaltatro.shortvideoapp.module.upload.AuthRequest;
import com.zaltatro.shortvideoapp.module.upload.builder.AudioParamBuilder;
import com.zaltatro.shortvideoapp.module.upload.builder.EffectParamBuilder;
import com.zaltatro.shortvideoapp.module.upload.builder.MediaProcessBuilder;
import com.zaltatro.shortvideoapp.module.upload.builder.VideoUnionBuilder;
import com.zaltatro.shortvideoapp.module.videoedit.entity.EditSourceInfo;
import com.zaltatro.shortvideoapp.module.videoedit.entity.SvTranslateParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.task.Task;
import com.zaltatro.task.TaskCreator;
import com.zaltatro.task.TaskResult;
import com.zaltatro.upload.UploadManager;
import com.zaltatro.upload.listener.SimpleUploadListener;
import com.zaltatro.upload.model.BaseUpload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

/**
 * Acts as the TaskCreator for one recording. Each inner task is a non-static inner class, so it
 * shares this instance's session, builders and uploadView. The tasks therefore only make sense for
 * the session passed to the constructor.
 */
public class UploadTaskCreator implements TaskCreator {
    /**
     * Every task posts events through this field, and most do so without a null check, so it must
     * stay non-null while tasks run. setUploadView can swap it between runs.
     */
    private UploadView uploadView;
    private final RecordSession session;

    /**
     * Static, so it is shared by every creator, and each constructor overwrites it from config.
     * Every retry loop runs i from 0 to retryCount inclusive, so a value of 1 gives two attempts
     * and 0 gives one. A negative value runs no attempt at all.
     */
    private static int retryCount = 1;
    /**
     * Built once in buildEditParams. The same instance is mutated again later by mergeNormalEffect
     * and by MergeEffectTask when it builds video parameters, so settings from one call can carry
     * into the next.
     */
    private MediaProcessBuilder processBuilder;
    /**
     * Always assigned in buildEditParams. In beat mode without a beat audio entity it is reused,
     * and buildAudioParam then overwrites its accompany path with null.
     */
    private AudioParamBuilder audioBuilder;
    /**
     * Kept after build() because buildTranscodingParam reads its translate, curve-animation and
     * dynamic lists back when it assembles the beat-mode transcoding parameters.
     */
    private EffectParamBuilder effectBuilder;
    private String logTag = "SVUploadTaskCreator";

    /**
     * Reads the retry count before building, so every task created afterwards uses the configured
     * value. The edit parameters are captured from the session as it is at this moment.
     */
    public UploadTaskCreator(RecordSession session, UploadView uploadView) {
        this.session = session;
        this.uploadView = uploadView;
        retryCount = DKConfigHelper.getInt("opus_upload_task_retry_count", 1);
        buildEditParams();
    }

    private void buildEditParams() {
        String lyricPath = session.getLyricPath();
        // Lyrics are burned in (1) only when a lyric path exists, showLyric is on and
        // isUgcFromTing is false. Any one of those failing gives 0.
        int haslyric = TextUtils.isEmpty(lyricPath) || !session.isShowLyric()
                || session.isUgcFromTing() ? 0 : 1;
        // The same isRemoveCache flag also makes MergeWaterMarkTask skip saving the gallery copy,
        // so the two follow one switch.
        int waterMark =  session.isRemoveCache() ? 0 : 1;

        // getStartMls() is narrowed to int here. A start offset beyond Integer.MAX_VALUE
        // milliseconds would wrap.
        effectBuilder = new EffectParamBuilder()
                .setConvertEffects(session.getConvertEffectList())
                .setKugouId(String.valueOf(UserSession.getKugouId()))
                .setLogoDir(SvDyResDirs.getInstance().getLogoMarkDir())
                .setLyricPath(lyricPath).setWaterMark(waterMark).setHasLyric(haslyric)
                .setStartMs((int)session.getStartMls());

        // The filter goes into the effect parameters only when origin is not 10.
        // buildTranscodingParam copies the filter again without this origin check, for the beat
        // and upload paths.
        if (session.getFilterData() != null && session.getOrigin() != 10){
            float ndroidStrength = session.getFilterData().getAndroid_strength();
            String filterModel = session.getFilterData().getModel();
            effectBuilder.setFilterStrength(ndroidStrength)
                    .setFilterModel(filterModel);
        }
        // The session list is copied into a new raw ArrayList typed as TranslateParamNode. The
        // builder therefore holds its own list, and later additions to the session list do not
        // reach it.
        List<SvTranslateParam> svTranslateParamList = session.getTranslateData();
        if(svTranslateParamList != null){
            //noinspection unchecked
            List<TranslateParamNode> data = new ArrayList();
            data.addAll(svTranslateParamList);
            effectBuilder.setTranslateParams(data);
        }

        // Curve animation wins over picture dynamics. The check is against null, so an empty curve
        // list still stops dynamic params from being set here.
        List<CurveAnimationParamNode> curveAnimationParamNodeList =
                session.getAutoEffectAnimParam();
        if(curveAnimationParamNodeList != null){
            effectBuilder.setCurveAnimationParams(curveAnimationParamNodeList);
        }else {
            List<PictureDynamicParamNode> dynamicParamNodeList =
                    (List<PictureDynamicParamNode>) session.getPictureDynamicParamNodeList();
            if (dynamicParamNodeList != null){
                effectBuilder.setDynamicParams(dynamicParamNodeList);
            }
        }


        // The DJ flag is set whether or not DJ material is found below, and the builder is always
        // created.
        audioBuilder = new AudioParamBuilder().setAddDJAudio(session.isAddDJAudio());

        // In accompany mode the session audio becomes the accompaniment, and both track volumes
        // pass through mapVolume before they reach the builder.
        if(session.isAccompanyMode()){
            audioBuilder.setAccompanyPath(session.getAudioPath())
                    .setAccompanyVolume(SvSoundEffectHelper.getInstance().mapVolume(session.getAccompanyTrackVolume()))
                    .setVoiceVolume(SvSoundEffectHelper.getInstance().mapVolume(session.getVoiceTrackVolume()))
                    .setAudioEffects(session.getConvertAEList());
        }

        // The DJ entity is created lazily from the song's audio path, beats, chords and tonality.
        // It is stored back on the session so a second creator for the same session reuses it.
        if(session.isAddDJAudio()){
            if (session.getDJEntity() == null){
                AudioDJEntity dj = new AudioDJEntity();
                dj.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(), session.getAudioChords(), session.getAudioTonality());
                session.setDJEntity(dj);
            }
            AudioDJEntity entity = session.getDJEntity();

            // DJ materials, the music message and the offset are attached only when the entity
            // reports a DJ source. Otherwise the audio parameters carry only the DJ flag.
            if (entity != null && entity.hasDJSource()){
                audioBuilder.setDJMaterial1(entity.getMaterailMessage1())
                        .setDJMaterial2(entity.getMaterailMessage2())
                        .setMusicMessage(entity.getMusicMsg())
                        .setDJOffset(session.getDJOffset());
            }
        }



        // The hardware-decode flag is read once here. mergeNormalEffect later overrides the input
        // path, output path and duration on this same builder.
        processBuilder = new MediaProcessBuilder().setEffectParam(effectBuilder.build())
                .setHardwareDecode(HardwareDecodeHelper.isHardwareDecode()).setInputPath(session.getMergePath());

        // Beat and upload modes render at 720x1280 and also write that size into the session, so
        // later steps see the real output size. Other modes render at 540x960 and leave the
        // session size unchanged.
        if(session.isBeatMode() || session.isUploadMode()){
            processBuilder.setWidth(720);
            processBuilder.setHeight(1280);
            session.setVideoWidth(720);
            session.setVideoHeight(1280);
        }else {
            processBuilder.setWidth(540);
            processBuilder.setHeight(960);
        }
        if(audioBuilder != null){
            processBuilder.setAudioParam(audioBuilder.build());
        }
        // A non-empty beat template path also fixes the output duration to the session's video
        // duration. mergeNormalEffect resets the duration to 0 on the same builder.
        String beatTemplatePath = session.getBeatTemplatePath();
        if (!StringUtils.isEmpty(beatTemplatePath)){
            processBuilder.setBeatTemplatePath(beatTemplatePath);
            processBuilder.setDuration(session.getVideoDuration());

        }
    }

    public void setUploadView(UploadView uploadView){
        this.uploadView = uploadView;
    }

    /**
     * Names must match exactly. An unknown name returns null, so the caller has to handle a null
     * task. "MergeCostarVideo" has no Task suffix and matches the name that task passes to super.
     * The ids set here are the values several tasks compare against StatisticFromMapper.fromCode.
     */
    @Override
    public Task createTask(String id) {
        Task task = null;
        switch (id){
            case "MakeVideoCoverTask" :
                task = new MakeVideoCoverTask();
                task.setTaskId(1);
                break;
            case "MergeEffectTask" :
                task = new MergeEffectTask();
                task.setTaskId(2);
                break;
            case "MergeWaterMarkTask" :
                task = new MergeWaterMarkTask();
                task.setTaskId(3);
                break;
            case "MakeCoverTask" :
                task = new MakeCoverTask();
                task.setTaskId(4);
                break;
            case "MakeWebpImgTask" :
                task = new MakeWebpImgTask();
                task.setTaskId(5);
                break;
            case "MergeCostarVideo" :
                task = new MergeCostarVideoTask();
                task.setTaskId(6);
                break;
            case "UploadCostarFileTask" :
                task = new UploadCostarFileTask();
                task.setTaskId(7);
                break;
            case "MakeCostarVideoCoverTask" :
                task = new MakeCostarVideoCoverTask();
                task.setTaskId(8);
                break;
            case "UploadCostarVideoCoverTask" :
                task = new UploadCostarVideoCoverTask();
                task.setTaskId(9);
                break;
            case "MakeCostarListCoverTask" :
                task = new MakeCostarListCoverTask();
                task.setTaskId(10);
                break;
            case "UploadCostarListCoverTask" :
                task = new UploadCostarListCoverTask();
                task.setTaskId(11);
                break;
            case "UploadUserAudioTask" :
                task = new UploadUserAudioTask();
                task.setTaskId(12);
                break;
            case "UploadVideoTask" :
                task = new UploadVideoTask();
                task.setTaskId(13);
                break;
            case "UploadVideoCoverTask" :
                task = new UploadVideoCoverTask();
                task.setTaskId(14);
                break;
            case "UploadGifWebpCoverTask" :
                task = new UploadGifWebpCoverTask();
                task.setTaskId(15);
                break;
            case "UploadListCoverTask" :
                task = new UploadListCoverTask();
                task.setTaskId(16);
                break;
            case "PublishTask" :
                task = new PublishTask();
                task.setTaskId(17);
                break;

            case "ClippingBeatVideoTask" :
                task = new ClippingBeatVideoTask();
                task.setTaskId(19);
                break;
            case "MergeCanvasVideoTask" :
                task = new MergeCanvasVideoTask();
                task.setTaskId(20);
                break;
            case "MergeBeatVideoTask" :
                task = new MergeBeatVideoTask();
                task.setTaskId(21);
                break;
            default:break;
        }
        return task;
    }

    /**
     * A failed delete is only printed and swallowed, so the caller carries on even if a stale file
     * is still there.
     */
    private void deleteFileIfExists(String waterTmp) {
        if(FileIoUtils.isFileExist(waterTmp)){
            try {
                FileIoUtils.deleteFile(new File(waterTmp));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefers DCIM/Camera. If DCIM exists without a Camera folder, DCIM itself is used. If DCIM is
     * missing, <external storage>/shortvideo/Camera is created, and the mkdirs result is not
     * checked.
     */
    private File getCameraDirectory() {
        File cameraDirectory;
        File externalStorageDcirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if(externalStorageDcirectory.exists()){
            cameraDirectory = new File(externalStorageDcirectory, "Camera");
            if(!cameraDirectory.exists()){
                cameraDirectory = externalStorageDcirectory;
            }
        }else {
            File sv = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/shortvideo/Camera");
            if(!sv.exists()){
                sv.mkdirs();
            }
            cameraDirectory = sv;
        }
        return cameraDirectory;
    }

    /**
     * The name is the MD5 of the file's bytes, so identical content gets the same remote name.
     * When the read throws or the digest is empty, it falls back to the MD5 of the session id plus
     * the current millis. That fallback name changes on every call.
     */
    private String getFileMd5(String path) {
        String filename = null;
        try {
            filename = Md5Utils.getMd5(FileUtils2.readFile(path));
            if(TextUtils.isEmpty(filename)){
                filename = Md5Utils.md5(session.getSessionId() + String.valueOf(System.currentTimeMillis()));
            }
        } catch (Exception e) {
            if(TextUtils.isEmpty(filename)){
                filename = Md5Utils.md5(session.getSessionId() + String.valueOf(System.currentTimeMillis()));
            }
        }
        return filename;
    }

    /**
     * Describes a sequential (non-concurrent) chunk upload from the init response and starts it.
     * Callers read link and isNetRetry from the returned object as soon as this method returns.
     */
    private BaseUpload startChunkUpload(String path, String fileName, String auth, int step, InitUploadResponse currentInitInfo, final UploadCallback callback) {
        final BaseUpload baseUpload = new BaseUpload();
        // upload_id comes back as text and is parsed here. A non-numeric value throws
        // NumberFormatException out of the calling task.
        baseUpload.uploadId = Long.valueOf(currentInitInfo.getData().getUpload_id());
        baseUpload.host = currentInitInfo.getData().getExternal_host();
        baseUpload.fileName = fileName;
        baseUpload.path = path;
        baseUpload.size = FileUtils2.getSize(path);
        baseUpload.auth = auth;
        baseUpload.step = step;
        baseUpload.isChunkUpload = true;
        baseUpload.isConcurrent = false;

        // Event codes come from the step: success is step | 0x8000 and error is step | 0x4000.
        // Step 6 gives 32774, the same code UploadVideoTask posts on success. Step 18 gives 32786
        // for the costar file, and step 17 gives 32785 for user audio.
        final int success = baseUpload.step | 0x8000;
        int error = baseUpload.step | 0x4000;
        // The listener is keyed by uploadId. Start and progress both post the success code, with 0
        // and the current percent, so progress travels under the success event. onFinish
        // unregisters the listener once that id is done.
        UploadManager.getInstance().registerListener(baseUpload.uploadId, new SimpleUploadListener() {

            @Override
            public void onStart(BaseUpload baseUpload) {
                super.onStart(baseUpload);
                // Each callback checks isCancelUpload, so an upload cancelled through
                // UploadManager stops posting progress and stops calling back the task.
                if(!baseUpload.isCancelUpload){
                    uploadView.onUploadEvent(success, 0, null);
                }
            }

            @Override
            public void onProgress(BaseUpload baseUpload, float percent, float speed) {
                super.onProgress(baseUpload, percent, speed);
                if(!baseUpload.isCancelUpload){
                    uploadView.onUploadEvent(success, (int) percent, null);
                }
            }

            @Override
            public void onSuccess(BaseUpload baseUpload) {
                super.onSuccess(baseUpload);
                if(!baseUpload.isCancelUpload && callback != null){
                    callback.onUploadSuccess(baseUpload);
                }

            }

            @Override
            public void onError(BaseUpload baseUpload, boolean isNetError, String errorMsg, int errorCode) {
                super.onError(baseUpload, isNetError, errorMsg, errorCode);
                if(!baseUpload.isCancelUpload && callback != null){
                    callback.onUploadError(baseUpload, isNetError, errorMsg, errorCode);
                }
            }

            @Override
            public void onFinish(BaseUpload baseUpload) {
                super.onFinish(baseUpload);
                UploadManager.getInstance().unregisterListener(baseUpload.uploadId);
            }
        });

        UploadManager.getInstance().startUpload(baseUpload, false, false);
        return baseUpload;
    }

    /**
     * Calls the publish interface with retries. On success it posts the result bundle, and on
     * failure it posts the error unless risk-control verification has taken over.
     */
    public class PublishTask extends Task{

        private PublishTask(){
            super("PublishTask");
        }

        @Override
        public boolean run() {
            boolean success = false;
            int error = 0;
            // Runs up to retryCount + 1 attempts and stops at the first one that returns 0. error
            // keeps the code from the last attempt.
            for (int i = 0; i <= retryCount; i++) {
                error = publish(session);
                success = error == 0;
                if (success)
                    break;
            }

            // While RiskControlVerifier is verifying, failure is not reported here. The
            // PublishResultCallback marked as washing in publish reports the final result when its
            // own onSuccess or onFail arrives.
            if(!success && !RiskControlVerifier.getInstance().isVerifying()){
                setErrorInfo(9000000, error);
                onPublishError(error);
            }
            return success;
        }



        /**
         * Posts event 8, then calls saveVideo and reads the callback's result as soon as the call
         * returns. On failure during verification, it hands the session to the callback and
         * switches it into washing mode so that a later server answer still completes the publish.
         * It returns the callback's errorCode, and 0 means success.
         */
        private int publish(RecordSession session) {
            Logger.logDebug("PublishTask", "publish");
            uploadView.onUploadEvent(8, 0, null);

            PublishResultCallback callback = new PublishResultCallback();

            SaveVideoProtocol protocol = new SaveVideoProtocol(AppGlobal.getApplication());
            protocol.saveVideo(session, callback);

            if(Logger2.isLogEnabled()){
                Logger2.log("RCVHelper publish callback: " + callback.isSuccess());
            }

            if (callback.isSuccess()) {
                onPublishSuccess(session, callback.getData());
            }else {
                if(RiskControlVerifier.getInstance().isVerifying()){
                    callback.setRcvWashing(true);
                    callback.setSession(session);
                }else {
                    logUploadFailure("调用发布接口", callback.errorCode, callback.getData());
                }
                return callback.errorCode;
            }

            return 0;
        }


    }

    /**
     * Carries the publish result. Until publish sets the washing flag, its onSuccess and onFail
     * only delegate to the base class. After that they finish the publish themselves, with the
     * stored session.
     */
    public class PublishResultCallback extends BaseProtocol.ResultCallback {
        private boolean isRcvWashing = false;
        private RecordSession session;
        public void setRcvWashing(boolean isRCVWashing){
            this.isRcvWashing = isRCVWashing;
        }
        public void setSession(RecordSession session){
            this.session = session;
        }
        @Override
        public void onSuccess(String data) {
            super.onSuccess(data);
            if(Logger2.isLogEnabled()){
                Logger2.log("RCVHelper UploadTaskCallback onSuccess mIsRCVWashing: " + isRcvWashing);
            }
            if(isRcvWashing){
                onPublishSuccess(session, data);
            }
        }

        @Override
        public void onFail(Integer error_code, String error_msg) {
            super.onFail(error_code, error_msg);
            if(Logger2.isLogEnabled()){
                Logger2.log("RCVHelper UploadTaskCallback onFail mIsRCVWashing: " + isRcvWashing);
            }
            if(isRcvWashing){
                logUploadFailure("调用发布接口", error_code.intValue(), error_msg);
                onPublishError(error_code.intValue());
            }
        }
    }

    /**
     * Counts a paid-music event for replaced or partial audio. When the response parses, id, title
     * and status come from it; otherwise id and title stay empty and no status is added. "gif" and
     * "link" carry the URLs stored earlier by UploadVideoCoverTask and UploadVideoTask. 32776
     * equals 0x8000 | 8, the success form of the event 8 posted at the start of publish.
     */
    private void onPublishSuccess(RecordSession session, String data) {
        if (session.isReplaceAudio() || session.isPartAudio()) {
            StatisticsReporter.onEvent("dk_publish_success_paid_music");
        }
        SvSaveResultEntity resultEntity = JsonUtils2.fromJson(data, SvSaveResultEntity.class);
        String id = "";
        String title = "";
        Bundle p = newSessionBundle();
        if (resultEntity != null) {
            id = resultEntity.id;
            title = resultEntity.title;
            p.putInt("status", resultEntity.status);
        }
        p.putString("id", id);
        p.putString("gif", session.getFirstCoverUrl());
        p.putString("link", session.getVideoFileUrl());
        p.putString("title", title);
        Logger.logDebug(logTag, "id = " + id + "GifCoverUrl = " + session.getFirstCoverUrl() + " VideoFileUrl = " + session.getVideoFileUrl());
        uploadView.onUploadEvent(32776, 100, p);
    }

    /**
     * 16392 equals 0x4000 | 8, the error form of event 8. The reported string is "8309" followed
     * by the code, so error 20017 gives "830920017".
     */
    private void onPublishError(int error) {
        Bundle p = newSessionBundle();
        p.putInt("errorCode", error);
        uploadView.onUploadEvent(16392, 0, p);
        uploadView.reportError("8309" + error, 2);
    }

    /**
     * Returns null when the file is missing or hashing throws. Every caller treats null as a
     * local-file failure and records 1000000. For example, a digest d and extension "jpg" give
     * "d.jpg".
     */
    private String buildRemoteFileName(String filename, String extention) {
        String remoteFileName = null;
        try {
            if (FileUtils2.exists(filename)) {
                String md5 = getFileMd5(filename);
                remoteFileName = md5 + "." + extention;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remoteFileName;
    }

    interface UploadCallback {

        void onUploadSuccess(BaseUpload baseUpload);

        void onUploadError(BaseUpload baseUpload, boolean isNetError, String erroMsg, int errorCode);
    }

    /**
     * Single-shot image upload, fixed to step 7. The caller supplies uploadId, usually the current
     * millis, and keeps it so its stop() can cancel the upload. Unlike startChunkUpload, it posts
     * no progress and does not filter callbacks on isCancelUpload.
     */
    private BaseUpload uploadImageFile(String auth, String filepath, String fileName, String extendName, long uploadId, final UploadCallback callback) {
        Logger.logDebug(logTag, "uploadImgFile ");
        final BaseUpload baseUpload = new BaseUpload();
        baseUpload.auth = auth;
        baseUpload.path = filepath;
        baseUpload.fileName = fileName;
        baseUpload.extendName = extendName;
        baseUpload.step = 7;
        baseUpload.uploadId = uploadId;
        baseUpload.isConcurrent = false;
        UploadManager.getInstance().registerListener(baseUpload.uploadId, new SimpleUploadListener() {
            @Override
            public void onSuccess(BaseUpload baseUpload) {
                super.onSuccess(baseUpload);
                if(callback != null){
                    callback.onUploadSuccess(baseUpload);
                }
            }

            @Override
            public void onError(BaseUpload baseUpload, boolean isNetError, String erroMsg, int errorCode) {
                super.onError(baseUpload, isNetError, erroMsg, errorCode);
                if(callback != null){
                    callback.onUploadError(baseUpload, isNetError, erroMsg, errorCode);
                }
            }

            @Override
            public void onFinish(BaseUpload baseUpload) {
                super.onFinish(baseUpload);
                UploadManager.getInstance().unregisterListener(baseUpload.uploadId);
            }
        });

        UploadManager.getInstance().startUpload(baseUpload, false, false);
        return baseUpload;
    }


    /**
     * 生成封面图片
     *
     * @param videoPath
     *            视频路径
     * @param outPath
     *            生成的封面所在路径
     */
    private boolean makeCoverImage(final String videoPath, final String outPath) {
        // Ensures the webp cache directory exists. outputFile is only handed to VideoSnapshot,
        // while the JPEG itself is written to outPath. It returns true only when a frame was
        // decoded and outPath exists afterwards, and any exception yields false.
        Logger.logDebug(logTag, "makeCover...");
        File webpDirs = new File(ServiceConfig.webpsDir);
        if(!webpDirs.exists()){
            webpDirs.mkdirs();
        }
        String outputFile = ServiceConfig.webpsDir + System.currentTimeMillis() + ".jpeg";
        int MAX_WIDTH = 320;
        int MAX_HEIGHT = 480;
        // The pixel budget for the JPEG is 320 * 480 = 153600 pixels, and it is passed to
        // compressToJpeg with quality 90.
        int MAX_SIZE = MAX_WIDTH * MAX_HEIGHT;
        int MAX_QUALITY = 90;
        VideoSnapshot extractor = new VideoSnapshot(videoPath, outputFile, 0);
        FileOutputStream outstream = null;
        ByteArrayOutputStream tempOutstream = null;
        try {
            Bitmap bitmap = extractor.setMediaTime(0);
            // If the ffmpeg snapshot at time 0 yields nothing, a second decoder is tried at time 0
            // before the cover is given up.
            if(bitmap == null){
                bitmap = ImageUtils.getVideoFrame(videoPath, 0, 0L);
            }
            if(bitmap != null){
                outstream = new FileOutputStream(outPath);
                tempOutstream = ImageUtils.compressToJpeg(bitmap, MAX_SIZE, MAX_QUALITY);
                tempOutstream.writeTo(outstream);
                tempOutstream.flush();
            }

            Logger.logError(logTag, "makeCover complete bitmap = " + bitmap);
            return (bitmap != null && FileIoUtils.isFileExist(outPath));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed on every path, and close failures are ignored so they cannot
            // change the returned result.
            try {
                if (outstream != null) {
                    outstream.close();
                }
                if(tempOutstream != null){
                    tempOutstream.close();
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Deletes any partial cover so a later run's existence check does not mistake it for a
     * finished cover. It then posts 16387 with 880001, and logs the stack trace only when an
     * exception is given.
     */
    private void onMakeCoverError(Exception e, String filepath) {
        Logger.logError(logTag, "makeCover exception");
        FileUtils2.delete(filepath);
        Bundle p = newSessionBundle();
        p.putInt("errorCode", 880001);
        uploadView.onUploadEvent(16387, 0, p);
        if(e != null){
            logUploadFailure("生成封面", 880001, Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Aborts when the view has stopped uploading or the user is logged out. Because of
     * short-circuiting, checkLogin and its event 9 run only when the view is still uploading.
     */
    private boolean shouldAbortUpload() {
        return !uploadView.isUploading() || !checkLogin();
    }

    /**
     * Besides returning false, a logged-out state posts event 9 with error 1100001, so callers
     * need not report it again.
     */
    private boolean checkLogin() {
        Logger.logDebug(logTag, "checkLogin");
        if (!UserSession.isLoggedIn()) {
            Bundle p = newSessionBundle();
            p.putInt("errorCode", 1100001);
            uploadView.onUploadEvent(9, 0, p);
            return false;
        }

        return true;
    }

    /**
     * Returns the last result after up to retryCount + 1 attempts. It is null only when retryCount
     * is negative, because then the loop never runs.
     */
    private TaskResult<InitUploadResponse> initUploadWithRetry(String auth, String filename) {
        TaskResult<InitUploadResponse> result = null;
        for (int i = 0; i <= retryCount; i++) {
            result = initUpload(auth, filename);
            if (result.isSuccess()){
                break;
            }
        }
        return result;
    }

    /**
     * Posts event 5, then asks the server to open a multipart upload. It succeeds only when the
     * body parses and its error_code is 0, and then posts 32773. Otherwise the failure code is
     * chosen below, and the raw body is logged.
     */
    private TaskResult<InitUploadResponse> initUpload(String auth, String filename) {
        TaskResult<InitUploadResponse> taskResult = new TaskResult<>();
        Logger.logDebug(logTag, "initing ....");
        uploadView.onUploadEvent(5, 0, null);
        InitUploadResponse currentInitInfo = null;
        UploadResponseHandler responseHandler = null;
        try {
            MultipartInitiator multipartInitiator = new MultipartInitiator(auth, filename);
            responseHandler = multipartInitiator.initiateMultipart();
        } catch (Exception e) {
            taskResult.setErrorCode(100001);
            e.printStackTrace();
        }

        if (responseHandler != null && responseHandler.succeeded) {
            String responseBody = responseHandler.responseBody;
            currentInitInfo = JsonUtils2.fromJson(responseBody, InitUploadResponse.class);
        }
        if (currentInitInfo != null && currentInitInfo.getError_code() == 0) {
            taskResult.setValue(currentInitInfo);
            taskResult.setErrorCode(currentInitInfo.getError_code());
            uploadView.onUploadEvent(32773, 100, null);
        } else {
            Bundle p = newSessionBundle();

            // Example codes: no handler gives 100001, HTTP 500 gives 500, and HTTP 200 with
            // error_code 30001 in the body gives 30001. HTTP 200 with an unparsable body makes
            // parseErrorCode return 0, which is then mapped to 100001.
            int errorCode = 100001;
            if (responseHandler != null) {
                errorCode = responseHandler.statusCode;
            }
            // A status of 200 can only come from responseHandler, so it is non-null here, and the
            // failure reason is the error_code in the body, or 100001 if it has none.
            if (errorCode == 200) {
                errorCode = parseErrorCode(responseHandler.responseBody);
                if (errorCode == 0) {
                    errorCode = 100001;
                }
            }
            taskResult.setErrorCode(errorCode);
            logUploadFailure("初始化上传", errorCode, responseHandler == null ? "" : responseHandler.responseBody);
        }
        return taskResult;
    }


    /**
     * Same retry scheme as initUploadWithRetry. Callers pass type 1 for the video, costar and
     * audio files and type 2 for the image covers.
     */
    private TaskResult<String> requestAuthWithRetry(String fileName, int type) {
        TaskResult<String> auth = null;
        for (int i = 0; i <= retryCount; i++) {
            auth = requestAuth(fileName, type);
            if (auth.isSuccess()){
                break;
            }
        }
        return auth;
    }

    /**
     * The AuthCallback is read right after request returns. A construction or request exception
     * returns 100001 at once, without checking the callback. Success posts 32772 with the auth
     * string as the value.
     */
    private TaskResult<String> requestAuth(String fileName, int type) {
        Logger.logDebug(logTag, "auth ....");
        TaskResult<String> taskResult = new TaskResult<>();
        AuthRequest.AuthCallback authResponseHandler = new AuthRequest.AuthCallback();
        String auth = null;

        try {
            AuthRequest authRequest = new AuthRequest(AppGlobal.getApplication());
            authRequest.request(fileName, type, authResponseHandler);
        } catch (Exception e) {
            taskResult.setErrorCode(100001);
            e.printStackTrace();
            return taskResult;
        }


        if (authResponseHandler.isSuccess()) {
            auth = authResponseHandler.getAuth();
            taskResult.setValue(auth);
            taskResult.setErrorCode(0);
            uploadView.onUploadEvent(32772, 100, null);
        }else {
            taskResult.setErrorCode(authResponseHandler.errorCode);
        }
        return taskResult;
    }

    /**
     * Every event bundle built here carries the session under "session", so the view can tell
     * which recording an event belongs to.
     */
    public Bundle newSessionBundle() {
        Bundle b = new Bundle();
        b.putParcelable("session", session);
        return b;
    }

    /**
     * Returns 0 when the body is not JSON or has no integer error_code, since getInt throws
     * JSONException in both cases. initUpload turns that 0 into 100001.
     */
    private int parseErrorCode(String data) {
        int errCode = 0;
        try {
            JSONObject jsonObject = new JSONObject(data);
            errCode = jsonObject.getInt("error_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errCode;
    }

    /**
     * Catches every Throwable, so logging a failure can never throw out of the task that is
     * already failing.
     */
    private void logUploadFailure(String step, int code, String msg) {
        try {
            if (Logger2.isLogEnabled()) {
                Logger2.log("RCVHelper logWhenError 作品上传失败");
            }
            Logger.logError(logTag, "作品上传失败，kugouid:" + UserSession.getKugouId()
                    + ",step：" + step + ",code:" + code + ",reason:" + msg);
        } catch (Throwable e) {
        }
    }

    /**
     * Posts the first-publish or repeat-publish notice, then a thumbnail with the local cover path
     * in event 3. It returns true even when the thumbnail is null, so only an IOException from
     * makeThumbnail fails it.
     */
    public class MakeVideoCoverTask extends Task {

        private MakeVideoCoverTask(){
            super("MakeVideoCoverTask");
        }

        @Override
        public boolean run() throws IOException {
            // mPubCnt 0 means the first publish, which calls onFirstPublish. Any other count is
            // passed to onUploadResult.
            if (session.mPubCnt == 0) {
                uploadView.onFirstPublish();
            } else {
                uploadView.onUploadResult(session.mPubCnt);
            }
            Bitmap bitmap = makeThumbnail();

            Bundle p = newSessionBundle();
            p.putString("gifLocalPath", session.getVideoCover());
            p.putParcelable("thum_bitmap", bitmap);
            uploadView.onUploadEvent(3, 0, p);
            return true;
        }

        /**
         * Multi-show sessions use their own cover helper. Beat and upload modes take the first
         * edit clip: an image clip is decoded and cropped to 300x540, and a video clip uses its
         * path and start time. Other modes use the merge path when it exists. It returns null when
         * no source file is found.
         */
        private Bitmap makeThumbnail() throws IOException {
            Bitmap bitmap;
            Logger.logDebug("MakeVideoCoverTask", "makeThums... isMultiShow = " + session.isMultiShowMode() + " mSession.getMergePath" +session.getMergePath());
             if (session.isMultiShowMode()) {
                bitmap = MultiShowCoverHelper.getInstance().createThumbnail(session, false, true);

            } else {
                String path = null;
                long startTime = 0;
                if(session.isBeatMode() || session.isUploadMode()){
                    // Indexes the first clip directly, so an empty edit list throws
                    // IndexOutOfBoundsException.
                    VideoEditPlayParam firstParam =
                            session.getBeatEntity().mEditPlayParamList.get(0);
                    if(firstParam.isImageType ){
                        File imageFile = new File(firstParam.mergePath);
                        return  ThumbnailUtils.extractThumbnail(BitmapUtil.decodeFile(imageFile, 300, 540), 300, 540, 2);
                    }else {
                        path = firstParam.path;
                        startTime = firstParam.startTime;
                    }
                }else {
                    if (FileIoUtils.isFileExist(session.getMergePath())) {
                        path = session.getMergePath();
                    }
                }
                 if(StatisticFromMapper.fromCode == getTaskId()){
                     path = "11111";
                 }

                if (!FileIoUtils.isFileExist(path)) {//文件不存在
                    Logger.logDebug("MakeVideoCoverTask", " 文件不存在 mSession.getMergePath" +path);
                    return null;
                }


                bitmap = ImageUtils.getVideoThumbnail(path, 3, 300, 540, startTime);
            }

            return bitmap;
        }

        @Override
        public String toString() {
            return "MakeVideoCoverTask";
        }
    }

    /**
     * mediaProcess is kept so stop() can cancel the render. success and audioSuccess are written
     * from process callbacks and read back on the task thread after the waits.
     */
    public class MergeEffectTask extends Task {
        MediaProcessApi mediaProcess = null;
        boolean success = false;
        boolean audioSuccess = false;

        private MergeEffectTask(){
            super("MergeEffectTask");
        }

        @Override
        public boolean run() {
            boolean success;
            // A task that already succeeded (isSuccess) posts the 32770 completion again without
            // re-rendering.
            if (isSuccess()){
                success = true;
                Bundle bundle = new Bundle();
                uploadView.onUploadEvent(32770, 100, bundle);
            }else {
                success = mergeRecordVideo();
            }
            return success;
        }

        /**
         * Detaches the callback before cancelling. The cancel then cannot post failure events to
         * the view, and the waiting thread is left to the interrupt handling in the catch blocks.
         */
        @Override
        public void stop() {
            super.stop();
            if(Logger.DEBUG) Logger.logDebug("==TaskLog==","MergeEffectTask  release");
            if (mediaProcess != null){
                mediaProcess.setCallback(null);
                mediaProcess.cancel();
            }
        }

        /**
         * Multi-show renders into the costar path, which MergeCostarVideoTask then joins into the
         * convert path. Other modes render straight into the convert path. One latch of count 1 is
         * shared with whichever branch runs.
         */
        private boolean mergeRecordVideo() {
            Logger.logDebug("MergeEffectTask", "mergeRecordVideo...");
            success = false;
            String mergePath = session.getMergePath();
            if(StatisticFromMapper.fromCode == getTaskId()){
                mergePath = "11111";
            }
            String videoOutputPath;
            if(session.isMultiShowMode()){
                videoOutputPath = session.getVideoCostarPath();
            }else {
                videoOutputPath = session.getConvertPath();
            }

            final CountDownLatch latch = new CountDownLatch(1);
            if(session.isBeatMode() || session.isUploadMode()){
                success = mergeBeatEffect(videoOutputPath, latch);
            }else{
                success = mergeNormalEffect(mergePath, videoOutputPath, latch);
            }
            return success;
        }

        /**
         * For upload mode or a beat template, it prepares the accompaniment first, then renders
         * the clip list to a temp MP4 and finishes by copying it or replacing its audio into
         * videoOutputPath. The task thread waits on the latch until one callback releases it.
         */
        private boolean mergeBeatEffect(final String videoOutputPath, final CountDownLatch latch) {
            try {
                AudioProcessParam audioProcessParam = null;
                BeatEntity beatEntity = session.getBeatEntity();
                if(session.isUploadMode() || session.isBeatTemplate()){
                    if (beatEntity.audio != null){
                        AudioEntity audioEntity = beatEntity.audio;
                        AudioParamBuilder mAeBuilder =
                                new AudioParamBuilder()
                                        .setAddDJAudio(session.isAddDJAudio());
                        final String accompanyPcmPath = session.generateTempAccompanyPcmPath();
                        // The beat offset is in seconds. 12.5 gives 12500 ms, and if the probed
                        // audio lasts only 10 s, then 10000 < 12500 and extraction starts at 0
                        // instead.
                        int startTimeMs = (int) (audioEntity.getBeatStartOffset() * 1000);
                        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(audioEntity.path);
                        if(mediaInfo != null
                                && (int) (mediaInfo.audio_duration * 1000) < startTimeMs){
                            startTimeMs = 0;
                        }
                        // The PCM length is the video duration in seconds: 15000 ms gives 15.0.
                        AudioExtractPcmApi audioExtractPcmApi = new AudioExtractPcmApi(
                                audioEntity.path, startTimeMs,
                                session.getVideoDuration() / 1000f,
                                accompanyPcmPath);
                        audioExtractPcmApi.setCallback(new IProcessCallback() {
                            @Override
                            public void onProgress(int process) {

                            }

                            @Override
                            public void onProcessSuccess() {
                                audioSuccess = true;
                            }

                            @Override
                            public void onProcessFail() {
                                audioSuccess = false;
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        // The result is read as soon as execute(false) returns. A missing PCM file
                        // or a failure flag reports 881000 and returns without the latch, since
                        // nothing waits on it yet.
                        audioExtractPcmApi.execute(false);
                        if (!FileIoUtils.isFileExist(accompanyPcmPath) || !audioSuccess) {
                            success = false;
                            if(Logger.DEBUG) Logger.logDebug("MergeEffectTask", "mergeEffectWithNormal: onFail");
                            if(uploadView != null){
                                uploadView.reportError("8101", 3);
                                logUploadFailure("mergeEffectWithNormal error", 881000, "合成特效失败");
                                Bundle bundle = newSessionBundle();
                                bundle.putInt("errorCode", 881000);
                                uploadView.onUploadEvent(16386, 0, bundle);
                            }
                            return success;
                        }
                        // With beat audio, a fresh builder gets the extracted PCM. Without it, the
                        // shared audioBuilder is reused, and buildAudioParam sets its accompany
                        // path to null. In plain beat mode (no template and not upload mode)
                        // audioProcessParam stays null.
                        audioProcessParam = buildAudioParam(mAeBuilder, accompanyPcmPath);
                    }else {
                        audioProcessParam = buildAudioParam(audioBuilder, null);
                    }
                }

                // The render goes to a temp MP4 first. The final file is produced only in
                // onProcessSuccess, by copying it or by replacing its audio.
                final String videoExtractPath = session.generateTempMp4File();

                List<SourceInfo> sourceInfoList = buildSourceInfoList(session);
                mediaProcess = new MediaProcessApi(HardwareDecodeHelper.isHardwareDecode(), sourceInfoList, videoExtractPath);


                mediaProcess.setCallback(new IProcessCallback() {

                    @Override
                    public void onProgress(int progress) {
                        Logger.logDebug("MergeEffectTask", "progress -- " + progress);
                        uploadView.onUploadEvent(2, progress, null);
                    }

                    @Override
                    public void onProcessSuccess() {

                        // A beat-mode session with an audio entity gets its soundtrack replaced,
                        // and replaceAudio's callbacks release the latch. Upload mode, or no audio
                        // entity, copies the render as it is.
                        if(FileIoUtils.isFileExist(videoExtractPath)){
                            AudioEntity audioEntity = session.getAudioEntity();
                            if(audioEntity != null && !session.isUploadMode()){
                                replaceAudio(audioEntity, videoExtractPath, videoOutputPath,
                                        latch);
                            }else{
                                success = FileIoUtils.copyFile(videoExtractPath, videoOutputPath);
                                if (success) {
                                    latch.countDown();
                                } else {
                                    // A failed copy goes through onProcessFail(), which reports 881000 and
                                    // releases the latch.
                                    onProcessFail();
                                }
                            }

                        }else {
                            // A success callback without an output file is treated as a render
                            // failure: it reports 881000, records 2000000 and releases the latch.
                            if(uploadView != null){
                                uploadView.reportError("8101", 3);
                                logUploadFailure("mergeEffectWithNormal error", 881000, "合成特效失败");
                                Bundle bundle = newSessionBundle();
                                bundle.putInt("errorCode", 881000);
                                uploadView.onUploadEvent(16386, 0, bundle);
                            }
                            setErrorInfo(2000000, 0);
                            success = false;
                            latch.countDown();
                        }
                    }

                    @Override
                    public void onProcessFail() {
                        success = false;
                        if(Logger.DEBUG) Logger.logDebug("MergeEffectTask", "mergeEffectWithNormal: onFail");
                        if(uploadView != null){
                            uploadView.reportError("8101", 3);
                            logUploadFailure("mergeEffectWithNormal error", 881000, "合成特效失败");
                            Bundle bundle = newSessionBundle();
                            bundle.putInt("errorCode", 881000);
                            uploadView.onUploadEvent(16386, 0, bundle);
                        }
                        setErrorInfo(2000000, 0);
                        latch.countDown();
                    }

                    // A cancel releases the latch without touching success, which mergeRecordVideo
                    // reset to false.
                    @Override
                    public void onCancel() {
                        latch.countDown();
                    }
                });

                // The video parameters come from the shared processBuilder plus the origin and
                // camera facing. init must run before start, and await blocks until a callback
                // releases the latch.
                TranscodingEffectParam processParam =
                        buildTranscodingParam(session);
                VideoProcessParam videoProcessParam = processBuilder
                        .setRecordInfo(session.getOrigin(), session.getCameraFacing())
                        .buildVideoParam();
                mediaProcess.init(processParam, videoProcessParam, audioProcessParam);
                mediaProcess.start();
                latch.await();
            } catch (Exception e) {
                // An interrupt from stop() lands here. It returns false without reporting, so a
                // user cancel does not show as a render error.
                if (this.interrupter != null && this.interrupter.isInterrupted()) {
                    return false;
                }
                setErrorInfo(8000000, 0);
                if(Logger.DEBUG) Logger.logError("MergeEffectTask", "mergeEffectWithNormal exception");
                e.printStackTrace();
                uploadView.reportError(Integer.valueOf(8101), 3);
                logUploadFailure("合成", 881000, Arrays.toString(e.getStackTrace()));
                Bundle q = newSessionBundle();
                q.putInt("errorCode", 881000);
                uploadView.onUploadEvent(16386, 0, q);
                latch.countDown();
                return false;
            }
            return success;
        }

        /**
         * Replaces the rendered video's audio with the beat song from its offset (in ms) and
         * writes videoOutputPath. Unlike the render's onCancel, a cancel here is reported as error
         * 881000.
         */
        private void replaceAudio(AudioEntity audioEntity, final String videoExtractPath,
                                  final String videoOutputPath,
                                  final CountDownLatch latch) {
            AudioReplaceApi changeApi = new AudioReplaceApi(videoExtractPath,
                    audioEntity.path,
                    (int) (audioEntity.getBeatStartOffset() * 1000),
                    videoOutputPath, true);
            changeApi.setCallback(new IProcessCallback() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onProcessSuccess() {
                    success = true;
                    latch.countDown();
                }

                @Override
                public void onProcessFail() {
                    success = false;
                    if (Logger.DEBUG) {
                        Logger.logDebug("MergeEffectTask",
                                "mergeEffectWithNormal: onFail");
                    }
                    if (uploadView != null) {
                        uploadView.reportError("8101", 3);
                        logUploadFailure("mergeEffectWithNormal error", 881000, "合成特效失败");
                        Bundle bundle = newSessionBundle();
                        bundle.putInt("errorCode", 881000);
                        uploadView.onUploadEvent(16386, 0, bundle);
                    }
                    setErrorInfo(2000000, 0);
                    latch.countDown();
                }

                @Override
                public void onCancel() {
                    success = false;
                    if (Logger.DEBUG) {
                        Logger.logDebug("MergeEffectTask",
                                "mergeEffectWithNormal: onFail");
                    }
                    if (uploadView != null) {
                        uploadView.reportError("8101", 3);
                        logUploadFailure("mergeEffectWithNormal error", 881000, "合成特效失败");
                        Bundle bundle = newSessionBundle();
                        bundle.putInt("errorCode", 881000);
                        uploadView.onUploadEvent(16386, 0, bundle);
                    }
                    setErrorInfo(2000000, 0);
                    latch.countDown();
                }
            });

            changeApi.execute(false);
        }

        /**
         * A missing input reports 881000, records 1000000 and returns before anything waits on the
         * latch. Otherwise the shared processBuilder is rewired and built into a MediaProcessApi
         * with a callback, then started, and the thread waits.
         */
        private boolean mergeNormalEffect(String mergePath, final String videoOutputPath, final CountDownLatch latch) {
            try {
                if(!FileIoUtils.isFileExist(mergePath)){
                    if(uploadView != null){
                        uploadView.reportError("8101", 3);
                        logUploadFailure("mergeEffectWithNormal error", 881000, "文件不存在");
                        Bundle bundle = newSessionBundle();
                        bundle.putInt("errorCode", 881000);
                        uploadView.onUploadEvent(16386, 0, bundle);
                    }
                    setErrorInfo(1000000, 0);
                    return false;
                }

                // setDuration(0) replaces any beat-template duration set in buildEditParams. Input
                // and output paths stay set on the shared builder after this call.
                mediaProcess = processBuilder.setInputPath(mergePath).setOutputPath(videoOutputPath).setDuration(0).setNeedAudio(true)
                        .setRecordInfo(session.getOrigin(), session.getCameraFacing())
                        .setCallback(new IProcessCallback() {

                    @Override
                    public void onProgress(int process) {
                        if(Logger.DEBUG) Logger.logDebug("MergeEffectTask", "mergeEffectWithNormal process+" + process);
                        if(uploadView != null){
                            uploadView.onUploadEvent(2, process, null);
                        }
                    }

                    @Override
                    public void onProcessSuccess() {
                        if(Logger.DEBUG) Logger.logDebug("MergeEffectTask", "mergeEffectWithNormal merge completed");
                        if(uploadView != null){
                            uploadView.onUploadEvent(32770, 100, null);
                        }
                        success = true;
                        latch.countDown();
                    }

                    @Override
                    public void onProcessFail() {
                        if(Logger.DEBUG) Logger.logDebug("MergeEffectTask", "mergeEffectWithNormal: onFail");
                        success = false;
                        if(uploadView != null){
                            uploadView.reportError("8101", 3);
                            logUploadFailure("mergeEffectWithNormal error", 881000, "合成特效失败");
                            Bundle bundle = newSessionBundle();
                            bundle.putInt("errorCode", 881000);
                            uploadView.onUploadEvent(16386, 0, bundle);
                        }
                        setErrorInfo(2000000, 0);
                        latch.countDown();
                    }

                    @Override
                    public void onCancel() {
                        if(Logger.DEBUG) Logger.logDebug("MergeEffectTask", "mergeEffectWithNormal: onCancel");
                        latch.countDown();
                    }
                }).build();

                mediaProcess.start();

                if(Logger.DEBUG) Logger.logInfo("MergeEffectTask", "mergeEffect await");

                latch.await();

            } catch (Throwable e) {
                if (this.interrupter != null && this.interrupter.isInterrupted()) {
                    return false;
                }
                setErrorInfo(8000000, 0);
                if(Logger.DEBUG) Logger.logError("MergeEffectTask", "mergeEffectWithNormal exception");
                e.printStackTrace();
                uploadView.reportError(Integer.valueOf(8101), 3);
                logUploadFailure("合成", 881000, Arrays.toString(e.getStackTrace()));
                Bundle q = newSessionBundle();
                q.putInt("errorCode", 881000);
                uploadView.onUploadEvent(16386, 0, q);
                latch.countDown();
                return false;
            }

            return success;
        }

        /**
         * Sets the accompany path, the mapped volumes and the audio effects on the builder it is
         * given, so the caller's builder is changed as well as built.
         */
        private AudioProcessParam buildAudioParam(
                AudioParamBuilder mAeBuilder,
                String accompanyPcmPath) {
            return mAeBuilder.setAccompanyPath(accompanyPcmPath)
                    .setAccompanyVolume(SvSoundEffectHelper.getInstance().mapVolume(
                            session.getAccompanyTrackVolume()))
                    .setVoiceVolume(SvSoundEffectHelper.getInstance().mapVolume(
                            session.getVoiceTrackVolume()))
                    .setAudioEffects(session.getConvertAEList())
                    .build();
        }

        /**
         * A beat template becomes one source of media type 2 that spans the whole video. Otherwise
         * each edit clip becomes one source: type 1 for an image, 0 for a video.
         */
        private List<SourceInfo> buildSourceInfoList(RecordSession session) {
            List<SourceInfo> sourceInfoList=new ArrayList<>();
            if(session.isBeatTemplate()){
                EditSourceInfo editSourceInfo = new EditSourceInfo();
                editSourceInfo.meidaType = 2;
                editSourceInfo.mDurationS = session.getVideoDuration() / 1000f;
                editSourceInfo.mTransitionType = 0;
                sourceInfoList.add(editSourceInfo);
            }else {
                List<VideoEditPlayParam> data =
                        session.getBeatEntity().mEditPlayParamList;

                for (VideoEditPlayParam clipParam : data) {
                    EditSourceInfo videoSourceInfo = new EditSourceInfo();
                    videoSourceInfo.meidaType = clipParam.isImageType ? 1 : 0;
                    videoSourceInfo.sourceDuration = clipParam.sourceDuration;
                    // Images and clips pre-cut by ClippingBeatVideoTask are read from mergePath,
                    // and other videos from originalPath. Pre-cut files already start at the right
                    // point, so only uncut clips get a start offset, e.g. 3200 ms becomes 3.2 s.
                    videoSourceInfo.mSourcePath = clipParam.isImageType? clipParam.mergePath :
                            clipParam.isClipping ? clipParam.mergePath : clipParam.originalPath;
                    if(StatisticFromMapper.fromCode == getTaskId()){
                        videoSourceInfo.mSourcePath = "11111";
                    }
                    if (!clipParam.isClipping){
                        videoSourceInfo.mStartTimeS = clipParam.startTime / 1000f;
                    }

                    // Clip duration is converted from milliseconds to seconds, e.g. 2500 becomes
                    // 2.5.
                    videoSourceInfo.mDurationS = clipParam.duration / 1000f;

                    videoSourceInfo.mTransitionType = 0;
                    sourceInfoList.add(videoSourceInfo);
                }
            }

            Logger.logDebug("MergeEffectTask", "SourceInfoList -" + sourceInfoList);
            return sourceInfoList;
        }

        /**
         * The filter is applied unconditionally here. A template reads "config.json" appended
         * directly to its path, so that path has to end in a separator, together with each clip's
         * mergePath image.
         */
        private TranscodingEffectParam buildTranscodingParam(RecordSession session) {
            TranscodingEffectParam param = new  TranscodingEffectParam();
            SVFilterDataEntity filter = session.getFilterData();
            if(filter != null){
                param.filterStyle = filter.getModel();
                param.filterStrength = filter.getAndroid_strength();
            }
            if(session.isBeatTemplate()){
                param.pictureTemplateJsonfilePath =
                        session.getBeatTemplatePath() + "config.json";
                List<String> imgFilePathList = new ArrayList<>();

                List<VideoEditPlayParam> data =
                        session.getBeatEntity().mEditPlayParamList;
                for (VideoEditPlayParam clipParam : data) {
                    imgFilePathList.add(clipParam.mergePath);
                }
                param.imgFilePathList = imgFilePathList;
            }else {
                VideoCanvasEntity canvasBgEntity = session.getCanvasEntity();
                if(canvasBgEntity != null){
                    PictureParamNode pictureParamNode = new PictureParamNode();
                    pictureParamNode.pictureEffectMode = canvasBgEntity.bgType;
                    pictureParamNode.localPicPath = canvasBgEntity.imagePath;
                    pictureParamNode.gaussParam = canvasBgEntity.gauss;
                    // Background type 0 also gets a solid color resolved from resId; other types
                    // rely on the image path and gauss value.
                    if(canvasBgEntity.bgType == 0){
                        pictureParamNode.RGB = ColorResolver.getColor(canvasBgEntity.resId);
                    }
                    param.pictureParamNode = pictureParamNode;
                }
                param.translateParamNodeList = effectBuilder.getTranslateParams();
                List<CurveAnimationParamNode> autoEffectParam = effectBuilder.getCurveAnimationParams();
                // Unlike buildEditParams, emptiness is checked here, so an empty curve list falls
                // back to the dynamic list read from the builder.
                if(!ListUtils.isEmpty(autoEffectParam)){
                    param.curveAnimationParamNodeList = autoEffectParam;
                }else {
                    List<PictureDynamicParamNode> dynamicParamNodeList =
                            effectBuilder.getDynamicParams();
                    if(!ListUtils.isEmpty(dynamicParamNodeList)){
                        param.pictureDynamicParamNodeList = dynamicParamNodeList;
                    }
                }

                List<SplitScreenParamNode> splitScreenParamNodes = (List<SplitScreenParamNode>) session.getSplitScreenParamNode();
                if(!ListUtils.isEmpty(splitScreenParamNodes)){
                    param.splitScreenParamNodeList = splitScreenParamNodes;
                }

            }

            return param;
        }


    }

    /**
     * Saves a copy of the rendered video into the camera folder and announces it to the media
     * scanner. outputPath is kept so that a run after success posts the same path again.
     */
    public class MergeWaterMarkTask extends Task {

        MediaProcessApi mediaProcess;
        /**
         * The temp name is the MD5 of a fixed string, so every run reuses the same temp file name,
         * and mergeWaterMark deletes it first.
         */
        private String waterMarkTmpPath = Md5Utils.md5("WATER_TMP_PATH");
        String outputPath = "";

        public MergeWaterMarkTask(){
            super("MergeWaterMarkTask");
        }

        @Override
        public boolean run() {
            boolean success;
            if (isSuccess()){
                success = true;
                Bundle bundle = newSessionBundle();
                bundle.putString("watermarkLocalPath", outputPath);
                uploadView.onUploadEvent(32769, 100, bundle);
            }else {
                success = mergeWaterMark();
            }
            return success;
        }

        @Override
        public void stop() {
            super.stop();
            if (mediaProcess != null){
                mediaProcess.setCallback(null);
                mediaProcess.cancel();
            }
        }

        /**
         * Does nothing when isRemoveCache is set. Otherwise it copies the convert file to a temp
         * file, renames it to a random UUID .mp4, inserts it with its duration into the media
         * store and broadcasts a scan. It only ever returns true, so a failed gallery copy records
         * 1000000 but never fails the pipeline.
         */
        private boolean mergeWaterMark() {
            Logger.logInfo("MergeWaterMarkTask", "mergeWaterMark... isRemoveCache = " + session.isRemoveCache());
            if(!session.isRemoveCache()){
                if (TextUtils.isEmpty(waterMarkTmpPath)) {
                    waterMarkTmpPath = "WATER_TMP_PATH";
                }
                boolean isSucceed = true;
                String filepath = session.getConvertPath();
                File cameraDirectory = getCameraDirectory();
                String path = cameraDirectory.getAbsolutePath() + File.separator;
                String waterTmp = path + waterMarkTmpPath + ".tmp";
                deleteFileIfExists(waterTmp);
                outputPath = path + UUID.randomUUID().toString() + ".mp4";
                if(FileIoUtils.copyFile(filepath, waterTmp)){
                    isSucceed = FileIoUtils.renameFile(waterTmp, outputPath);
                    // If the rename fails, the temp file becomes the result, and that path is what
                    // gets scanned and posted.
                    if (!isSucceed) {
                        outputPath = waterTmp;
                    }
                    Logger.logMessage("scannerCameraFolder " + "mergeWaterMark " + isSucceed + outputPath);
                    final Context mAppContext = AppGlobal.getApplication();
                    String mediaFilePath = isSucceed ? outputPath: waterTmp;
                    long duration = MediaDurationUtils.getDuration(mediaFilePath);
                    ErrorAction.insertVideo(mAppContext, mediaFilePath, System.currentTimeMillis(), duration);
                    File f = new File(isSucceed ? outputPath: waterTmp);
                    // The file is turned into a content URI through PermissionRequest before the
                    // scan broadcast is sent.
                    Uri contentUri = PermissionRequest.getUriForFile(mAppContext, f);
                    mAppContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", contentUri));
                    Bundle p = newSessionBundle();
                    p.putString("watermarkLocalPath", isSucceed ? outputPath: waterTmp);
                    if (uploadView != null){
                        uploadView.onUploadEvent(32769, 100, p);
                    }
                }else {
                    outputPath = "";
                    setErrorInfo(1000000, 0);
                }
            }
            return true;
        }
    }

    /**
     * Makes the first-frame JPEG cover from the rendered video. It is skipped when a previous
     * success left the cover file in place.
     */
    public class MakeCoverTask extends Task {

        private MakeCoverTask(){
            super("MakeCoverTask");
        }

        @Override
        public boolean run() {
            String filepath = session.getConvertPath();
            if(StatisticFromMapper.fromCode == getTaskId()){
                filepath = "11111";
            }

            boolean success = false;
            if (isSuccess() && FileIoUtils.isFileExist(session.getFirstCover())) {
                success = true;
            } else {
                // Up to retryCount + 1 attempts. A failure deletes the partial file, posts 880001
                // and records 2000000, while a missing source records 1000000 instead.
                if (FileIoUtils.isFileExist(filepath)){
                    for (int i = 0; i <= retryCount; i++) {
                        success = makeCoverImage(filepath, session.getFirstCover());
                        if(success){
                            break;
                        }
                    }
                    if(!success){
                        onMakeCoverError(new Exception("封面获取失败"), session.getFirstCover());
                        setErrorInfo(2000000, 0);
                    }
                    // Outside multi-show, a missing list cover is replaced by the first cover.
                    // UploadListCoverTask then sees equal paths and reuses the first cover's URL
                    // instead of uploading again.
                    if(!session.isMultiShowMode() && !FileUtils2.exists(session.getVideoCover())){
                        session.setVideoCover(session.getFirstCover());
                    }
                }else {
                    onMakeCoverError(new Exception("封面获取失败"), session.getFirstCover());
                    setErrorInfo(1000000, 0);
                }
            }
            return success;
        }
    }

    /**
     * Builds a looping animated WebP preview from five frames near the chosen cover time, with the
     * cover overlay drawn on each frame. webpSize is the target frame width.
     */
    public class MakeWebpImgTask extends Task{

        private int webpSize = 270;
        private MakeWebpImgTask(){
            super("MakeWebpImgTask");
        }

        @Override
        public boolean run() {
            // With no cover layer and a start time of 0 or less, no animated cover is needed. A
            // previous success is treated the same way, and both post the 32784 completion and
            // return.
            if (isSuccess() || (!FileUtils2.exists(session.mCoverLayerPath)
                    && session.mCoverStartTime <= 0)) {
                Bundle p = newSessionBundle();
                p.putString("webpImgLocalPath", session.getVideoWebpCover());
                uploadView.onUploadEvent(32784, 100, p);
                return true;
            }
            boolean success = false;
            for (int i = 0; i <= retryCount; i++) {
                success = makeWebpImg(session);
                if(success){
                    break;
                }
            }
            // It returns true even after every attempt fails; the partial WebP is only deleted, so
            // a missing animated cover does not stop the pipeline.
            if(!success){
                FileUtils2.delete(session.getVideoWebpCover());
            }
            return true;
        }
        private boolean makeWebpImg(RecordSession session) {
            Logger.logError("MakeWebpImgTask", "makeWebpImg...");
            if(StatisticFromMapper.fromCode == getTaskId()){
                return false;
            }
            // The window starts 50 ms before the cover time, clamped at 0. A cover time of 1000
            // gives 950, and the five frame times become 950*1000 + 50000*k for k = 1..5, i.e.
            // 1000000 up to 1200000.
            long startTime = session.mCoverStartTime;
            if (startTime - 50 < 0){
                startTime = 0;
            }else {
                startTime = startTime - 50;
            }

            List<WebpPreviewFrame> mWebpEntities = new ArrayList();
            WebpPreviewFrame webpPreviewFrame = new WebpPreviewFrame(startTime * 1000 + 50 * 1000, "+100+0+0+0-b");
            mWebpEntities.add(webpPreviewFrame);
            webpPreviewFrame = new WebpPreviewFrame(startTime * 1000 + 50 * 2 * 1000, "+100+0+0+0-b");
            mWebpEntities.add(webpPreviewFrame);
            webpPreviewFrame = new WebpPreviewFrame(startTime * 1000 + 50 * 3 * 1000, "+100+0+0+0-b");
            mWebpEntities.add(webpPreviewFrame);
            webpPreviewFrame = new WebpPreviewFrame(startTime * 1000 + 50 * 4 * 1000, "+100+0+0+0-b");
            mWebpEntities.add(webpPreviewFrame);
            webpPreviewFrame = new WebpPreviewFrame(startTime * 1000 + 50 * 5 * 1000, "+100+0+0+0-b");
            mWebpEntities.add(webpPreviewFrame);

            try {
                Bundle p = newSessionBundle();
                p.putString("webpImgLocalPath", session.getVideoWebpCover());
                uploadView.onUploadEvent(16, 20, p);

                Bitmap mCoverLayerPathbitmap = null;
                // The cover layer is decoded and scaled to the frame width once, then reused as
                // the overlay for every frame.
                if(FileUtils2.exists(session.mCoverLayerPath)){
                    Bitmap bitmap = BitmapFactory.decodeFile(session.mCoverLayerPath);
                    if (bitmap != null) {
                        mCoverLayerPathbitmap = ImageUtils.scaleToWidth(bitmap, webpSize);
                    }
                }
                String outDirs =
                        ServiceConfig.webpsDir + "image";
                File imageCacheDirs = new File(outDirs);
                if(!imageCacheDirs.exists()){
                    imageCacheDirs.mkdirs();
                }
                VideoMultiSnapshot videoSeriesFrameApi = new VideoMultiSnapshot(session.getConvertPath(), outDirs);
                videoSeriesFrameApi.setParams((int) startTime, 283, 50);
                videoSeriesFrameApi.execute(false);
                boolean suc = true;
                // Each frame is read back, scaled to 270 wide, overlaid and encoded to WebP at
                // quality 70. The first frame that fails at any step stops the loop and the whole
                // animation.
                for (int i = 0; i < mWebpEntities.size(); i++) {
                    WebpPreviewFrame webpPreviewFrameEntity = mWebpEntities.get(i);
                    String outPath =
                            ServiceConfig.webpsDir + "image" + (i + 1) + ".jpeg";
                    Bitmap srcBitmap =  videoSeriesFrameApi.decodeFile(outPath);
                    if (srcBitmap == null) {
                        suc = false;
                        break;
                    }
                    srcBitmap = ImageUtils.scaleToWidth(srcBitmap, webpSize);
                    if(srcBitmap == null){
                        suc = false;
                        break;
                    }
                    if(mCoverLayerPathbitmap != null){
                        srcBitmap = ImageUtils.overlay(srcBitmap, mCoverLayerPathbitmap);
                    }
                    if(srcBitmap == null){
                        suc = false;
                        break;
                    }
                    byte[] data = WebPFactory.nativeEncodeBitmap(srcBitmap, 70);
                    String path =
                            ServiceConfig.webpsDir + "img" + (i + 1) +".webp";
                    FileIoUtils.writeFile(data, path);
                    if(FileIoUtils.isFileExist(path)){
                        webpPreviewFrameEntity.setWebpPath(path);
                    }else {
                        suc = false;
                        break;
                    }
                }

                // On failure the 32784 completion is still posted, with a null bundle, so the view
                // leaves the progress state without a local path.
                if (!suc) {
                    setErrorInfo(2000000, 0);
                    uploadView.reportError(Integer.valueOf(8203), 3);
                    Logger.logError("MakeWebpImgTask", "image conver to webp image exception");
                    logUploadFailure("生成动图", 880001, "image conver to webp image exception");
                    uploadView.onUploadEvent(32784, 100, null);
                    return false;
                }

                Bundle p2 = newSessionBundle();
                p2.putString("webpImgLocalPath", session.getVideoWebpCover());
                uploadView.onUploadEvent(16, 80, p2);
                String outputWebpPath = session.getVideoWebpCover();

                File outputFile = new File(outputWebpPath);
                // A leftover animation is deleted so that the mux below writes a fresh file.
                if(outputFile.exists()){
                    outputFile.delete();
                }
                // The frames are listed in the order 0,1,2,3,4,3,2,1,0, nine in all. The animation
                // therefore plays forward and then back to the start.
                String[] cmdLines = new String[]{"-frame", mWebpEntities.get(0).getWebpPath(), mWebpEntities.get(0).getDisplayTime(),
                        "-frame", mWebpEntities.get(1).getWebpPath(), mWebpEntities.get(1).getDisplayTime(),
                        "-frame", mWebpEntities.get(2).getWebpPath(), mWebpEntities.get(2).getDisplayTime(),
                        "-frame", mWebpEntities.get(3).getWebpPath(), mWebpEntities.get(3).getDisplayTime(),
                        "-frame", mWebpEntities.get(4).getWebpPath(), mWebpEntities.get(4).getDisplayTime(),
                        "-frame", mWebpEntities.get(3).getWebpPath(), mWebpEntities.get(3).getDisplayTime(),
                        "-frame", mWebpEntities.get(2).getWebpPath(), mWebpEntities.get(2).getDisplayTime(),
                        "-frame", mWebpEntities.get(1).getWebpPath(), mWebpEntities.get(1).getDisplayTime(),
                        "-frame", mWebpEntities.get(0).getWebpPath(), mWebpEntities.get(0).getDisplayTime(), "-o", outputWebpPath };

                WebPMuxHelper.nativeWebpMux(cmdLines);

                Log.d("MakeWebpImgTask","makeWebpImg sucesss  " + outputWebpPath);
                p2 = newSessionBundle();
                p2.putString("webpImgLocalPath", session.getVideoWebpCover());
                uploadView.onUploadEvent(32784, 100, p2);

                return true;
            } catch (Exception e) {
                setErrorInfo(8000000, 0);
                e.printStackTrace();
                Logger.logError("MakeWebpImgTask", "makeWebpImg exception");
                logUploadFailure("生成动图", 880001, Arrays.toString(e.getStackTrace()));
                return false;
            }
        }

        /**
         * Multi-show sessions get no animated cover.
         */
        @Override
        public boolean isEnabled() {
            return !session.isMultiShowMode();
        }
    }

    /**
     * Joins all multi-show segments into the convert path, the file that UploadVideoTask later
     * uploads. success is written from the union callbacks.
     */
    public class MergeCostarVideoTask extends Task {

        private boolean success;

        private MergeCostarVideoTask(){
            super("MergeCostarVideo");
        }

        @Override
        public boolean run() {
            boolean success;
            if (isSuccess()){
                success = true;
                uploadView.onUploadEvent(32787, 100, null);
            }else {
                success = mergeCostarVideo();
            }
            return success;
        }

        @Override
        public void stop() {
            super.stop();
            Logger.logDebug("==TaskLog==","MergeEffectTask  release");
        }

        /**
         * Progress posts event 19, success posts 32787, and failure posts 16403 with 881000. A
         * cancel only releases the latch, so success stays false. The thread waits on costarLatch
         * after executeUnion is called.
         */
        private boolean mergeCostarVideo() {
            success = false;
            Logger.logDebug("MergeCostarVideo", "mergeCostarVideo...");

            final CountDownLatch costarLatch = new CountDownLatch(1);
            try {
                VideoUnionBuilder
                        multiShowProcessBuilder =
                        new VideoUnionBuilder();

                multiShowProcessBuilder.setSegments(session.getMultiShowAllSegments())
                        .setOutputPath(session.getConvertPath());

                VideoUnionApi  unionApi = multiShowProcessBuilder.setCallback(
                        new IProcessCallback() {
                    @Override
                    public void onProgress(int progress) {
                        if(Logger.DEBUG) Logger.logDebug("MergeCostarVideo", "mergeCostarVideo onInfo onProgress" + progress);
                        if(uploadView != null){
                            uploadView.onUploadEvent(19, progress, null);
                        }
                    }

                    @Override
                    public void onProcessSuccess() {
                        if(Logger.DEBUG) Logger.logDebug("MergeCostarVideo", "mergeCostarVideo complate");
                        success = true;
                        if (uploadView != null) {
                            uploadView.onUploadEvent(32787, 100, null);
                        }
                        costarLatch.countDown();
                    }

                    @Override
                    public void onProcessFail() {
                        if(Logger.DEBUG) Logger.logError("MergeCostarVideo", "mergeCostarVideo onError called with: onFail");
                        if(uploadView != null){
                            uploadView.reportError("8102", 3);
                            logUploadFailure("合演合成失败", 881000, "onFail");
                            Bundle q = newSessionBundle();
                            q.putInt("errorCode", 881000);
                            uploadView.onUploadEvent(16403, 0, q);
                        }
                        setErrorInfo(2000000, 0);
                        costarLatch.countDown();
                    }

                    @Override
                    public void onCancel() {
                        if(Logger.DEBUG) Logger.logError("MergeCostarVideo", "mergeCostarVideo onError called with: onCancel");
                        costarLatch.countDown();
                    }
                }).build();

                // The union carries the origin and camera-facing report string in the same form
                // the render gets through setRecordInfo.
                unionApi.setCommnet(ReportInfoBuilder
                        .buildReportInfo(session.getOrigin(), session.getCameraFacing()));
                unionApi.executeUnion();

                if(Logger.DEBUG) {
                    Logger.logDebug("MergeCostarVideo", "mergeCostarVideo getConvertPath: " + session.getConvertPath());
                }
                if(Logger.DEBUG) Logger.logDebug("MergeCostarVideo", "mergeCostarVideo isAccompanyMode: " + session.isAccompanyMode());

                if(Logger.DEBUG) Logger.logDebug("MergeCostarVideo", "mergeCostarVideo await");
                costarLatch.await();
            } catch (Exception e) {
                setErrorInfo(8000000, 0);
                if(Logger.DEBUG) Logger.logDebug("MergeCostarVideo", "mergeCostarVideo exception");
                uploadView.reportError(Integer.valueOf(8102), 3);
                e.printStackTrace();
                logUploadFailure("合演合成失败", 881000, Arrays.toString(e.getStackTrace()));
                Bundle q = newSessionBundle();
                q.putInt("errorCode", 881000);
                uploadView.onUploadEvent(16403, 0, q);
                costarLatch.countDown();
                success = false;
            }
            return success;
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * Uploads the single-recording costar render through auth, init and a chunked upload. It is
     * skipped when a previous success already left a costar URL on the session.
     */
    public class UploadCostarFileTask extends Task {

        private UploadCostarFileTask(){
            super("UploadCostarFileTask");
        }

        @Override
        public boolean run() {
            boolean success;
            if (isSuccess() && !TextUtils.isEmpty(session.getCostarFileUrl())){
                success = true;
                uploadView.onUploadEvent(32786, 100, null);
            }else {
                success = uploadCostarFile(session);
            }
            return success;
        }

        private boolean uploadCostarFile(RecordSession session) {
            String videoCostarPath = session.getVideoCostarPath();
            String remoteFileName = buildRemoteFileName(videoCostarPath, "mp4");
            if (remoteFileName == null) {
                setErrorInfo(1000000, 0);
                Logger.logError("UploadCostarFileTask", "uploadCostarFile getMd5ByFile exception");
                uploadView.reportError(Integer.valueOf(8305), 3);
                Bundle p = newSessionBundle();
                p.putInt("errorCode", 880002);
                uploadView.onUploadEvent(16388, 0, p);
                logUploadFailure("上传合演录制的单独文件", 16388, "uploadCostarFile getMd5ByFile exception");
                return false;
            }
            TaskResult<String> authTaskResult = requestAuthWithRetry(remoteFileName, 1);
            if(!authTaskResult.isSuccess()){
                setErrorInfo(3000000, authTaskResult.getErrorCode());
                Logger.logError("UploadCostarFileTask", "uploadCostarFile auth failed");
                uploadView.reportError(Integer.valueOf(8305), 3);
                return false;
            }
            String auth = authTaskResult.getValue();
            TaskResult<InitUploadResponse> initUploadTaskResult = initUploadWithRetry(auth, remoteFileName);
            if(!initUploadTaskResult.isSuccess()){
                setErrorInfo(4000000, initUploadTaskResult.getErrorCode());
                Logger.logError("UploadCostarFileTask", "uploadCostarFile init failed");
                uploadView.reportError(Integer.valueOf(8305), 3);
                return false;
            }

            InitUploadResponse currentInitInfo = initUploadTaskResult.getValue();
            // When the server already has the file and the user is logged in, its stored name is
            // used as the URL and no bytes are sent. A logged-out check here also posts event 9.
            if (!TextUtils.isEmpty(currentInitInfo.getData().getXbssfilename()) && checkLogin()) {//文件已经存在并且在登录状态
                session.setCostarFileUrl(currentInitInfo.getData().getXbssfilename());
                uploadView.onUploadEvent(32786, 100, null);
            } else {

                //开始分片上传
                BaseUpload baseUpload = startChunkUpload(session.getVideoCostarPath(), remoteFileName, auth,
                        18, currentInitInfo, new UploadCallback(){
                            @Override
                            public void onUploadError(BaseUpload baseUpload, boolean isNetError, String errorMsg, int errorCode) {
                                // Events from an upload that finishes after stop() are dropped.
                                // The error event is 16402, which is 18 | 0x4000, and the report
                                // is "8308" plus the code.
                                if (!interrupter.isInterrupted()) {
                                    setErrorInfo(5000000, errorCode);
                                    Bundle p = newSessionBundle();
                                    p.putInt("errorCode", errorCode);
                                    uploadView.onUploadEvent(16402, 0, p);
                                    uploadView.reportError("8308" + errorCode, 2);
                                    logUploadFailure("上传文件失败", baseUpload.step, errorMsg);
                                }
                            }

                            @Override
                            public void onUploadSuccess(BaseUpload baseUpload) {
                                if (!interrupter.isInterrupted()) {
                                    uploadView.onUploadEvent(32786, 100, null);
                                }
                            }

                        });

                // An abort posts 18 | 0x4000 = 16402 with -1. It is checked before the link, so a
                // finished upload is still discarded if the view stopped.
                if(shouldAbortUpload()){
                    Bundle bundle = newSessionBundle();
                    bundle.putInt("errorCode", -1);
                    uploadView.onUploadEvent(baseUpload.step | 0x4000,
                            0, bundle);
                    Logger.logDebug("UploadCostarFileTask", "uploadRecordFile upload failed");
                    return false;
                }
                if (TextUtils.isEmpty(baseUpload.link)){
                    return false;
                }
                // isNetRetry is ORed in, so once any upload needed a network retry the session
                // keeps the flag set.
                session.isNetRetry |= baseUpload.isNetRetry;
                session.setCostarFileUrl(baseUpload.link);
            }
            return true;
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * Makes a cover from the costar render. It is skipped when a previous success left that cover
     * file on disk.
     */
    public class MakeCostarVideoCoverTask extends Task {

        private MakeCostarVideoCoverTask() {
            super("MakeCostarVideoCoverTask");
        }

        @Override
        public boolean run() {
            boolean success;
            if (isSuccess() && FileIoUtils.isFileExist(session.getCostarVideoCover())) {
                success = true;
            } else {
                success = makeCoverImage(session.getVideoCostarPath(), session.getCostarVideoCover());
                if(!success){
                    onMakeCoverError(new Exception("生成合演封面失败"), session.getCostarVideoCover());
                    setErrorInfo(2000000, 0);
                }
            }
            return success;
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * Uploads the costar cover image. uploadId is the millis used to start the upload, and stop()
     * cancels that id.
     */
    public class UploadCostarVideoCoverTask extends Task {

        private long uploadId;

        private UploadCostarVideoCoverTask(){
            super("UploadCostarVideoCoverTask");
        }

        @Override
        public boolean run() {
            boolean success;
            if (isSuccess()){
                success = true;
                uploadView.onUploadEvent(32775, 100, null);
            }else {
                success = uploadCostarVideoCover();
            }
            return success;
        }

        @Override
        public void stop() {
            super.stop();
            if(uploadId != 0){
                UploadManager.getInstance().cancelUpload(uploadId);
            }
        }

        private boolean uploadCostarVideoCover() {
            String costarVideoCover = session.getCostarVideoCover();
            String remoteFileName = buildRemoteFileName(costarVideoCover, "jpg");
            if (remoteFileName == null) {
                setErrorInfo(1000000, 0);
                Bundle p = newSessionBundle();
                p.putInt("errorCode", 880002);
                uploadView.onUploadEvent(16388, 0, p);
                return false;
            }
            TaskResult<String> authTaskResult = requestAuthWithRetry(remoteFileName, 2);
            if(!authTaskResult.isSuccess()){
                setErrorInfo(3000000, authTaskResult.getErrorCode());
                Logger.logError("UploadCostarVideoCoverTask", "uploadCostarFile cover auth failed");
                uploadView.reportError(Integer.valueOf(8306), 3);
                return false;
            }

            String auth = authTaskResult.getValue();
            this.uploadId = System.currentTimeMillis();
            BaseUpload baseUpload = uploadImageFile(auth, costarVideoCover, remoteFileName, "jpg", uploadId, new UploadCallback() {
                @Override
                public void onUploadSuccess(BaseUpload baseUpload) {
                    uploadView.onUploadEvent(32775, 100, null);
                }

                @Override
                public void onUploadError(BaseUpload baseUpload, boolean isNetError, String erroMsg, int errorCode) {
                    setErrorInfo(6000000, errorCode);
                    Bundle p = newSessionBundle();
                    p.putInt("errorCode", errorCode);
                    uploadView.onUploadEvent(16391, 0, p);
                    logUploadFailure("上传封面", errorCode, erroMsg);
                }
            });
            // The abort event is 7 | 0x4000 = 16391, since uploadImageFile fixes the step to 7.
            // That is the same code the error callback posts.
            if(shouldAbortUpload()){
                Bundle bundle = newSessionBundle();
                bundle.putInt("errorCode", -1);
                uploadView.onUploadEvent(baseUpload.step | 0x4000,
                        0, bundle);
                Logger.logError("UploadCostarVideoCoverTask", "uploadCostarFile cover upload failed");
                uploadView.reportError(Integer.valueOf(8306), 3);
                return false;
            }
            if (baseUpload.link == null){
                return false;
            }
            session.setCostarVideoCoverUrl(baseUpload.link);
            return true;
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * Hands list-cover creation to MultiShowCoverHelper and returns true unless it throws.
     * Creation errors are only posted through the listener, as 16387 with 880001.
     */
    public class MakeCostarListCoverTask extends Task {

        private MakeCostarListCoverTask() {
            super("MakeCostarListCoverTask");
        }

        @Override
        public boolean run() throws IOException {
            if(isSuccess()){
                return true;
            }else {
                return makeCostarListCover(session);
            }
        }

        private boolean makeCostarListCover(RecordSession session) throws IOException {
            MultiShowCoverHelper
                    .getInstance().createListCover(session, false, false,
                    new MultiShowCoverHelper.OnCoverErrorListener() {
                        @Override
                        public void onError() {
                            Logger.logError("MakeCostarListCoverTask", "uploadCostarFile create list cover exception");
                            uploadView.reportError(Integer.valueOf(8205), 3);
                            Bundle p = newSessionBundle();
                            p.putInt("errorCode", 880001);
                            uploadView.onUploadEvent(16387, 0, p);
                        }
                    });
            return true;
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * Same flow as UploadCostarVideoCoverTask, but for the list cover; the result goes to the
     * costar list cover URL and failures are reported with 8307.
     */
    public class UploadCostarListCoverTask extends Task {
        private long uploadId;

        private UploadCostarListCoverTask() {
            super("UploadCostarListCoverTask");
        }

        @Override
        public  boolean run() {
            boolean success;
            if (isSuccess()) {
                success = true;
                uploadView.onUploadEvent(32775, 100, null);
            }else {
                success = uploadCostarListCover(session);
            }

            return success;
        }

        @Override
        public void stop() {
            super.stop();
            if(uploadId != 0){
                UploadManager.getInstance().cancelUpload(uploadId);
            }
        }

        public boolean uploadCostarListCover(RecordSession session) {
            String costarListCoverPath = session.getCostarListCoverPath();
            String remoteFileName = buildRemoteFileName(costarListCoverPath, "jpg");
            if (remoteFileName == null) {
                setErrorInfo(1000000, 0);
                Bundle p = newSessionBundle();
                p.putInt("errorCode", 880002);
                uploadView.onUploadEvent(16388, 0, p);
                return false;
            }

            TaskResult<String> authTaskResult = requestAuthWithRetry(remoteFileName, 2);
            if(!authTaskResult.isSuccess()){
                setErrorInfo(3000000, authTaskResult.getErrorCode());
                Logger.logError("UploadCostarListCoverTask", "uploadCostarFile list cover auth failed");
                uploadView.reportError(Integer.valueOf(8307), 3);
                return false;
            }

            String auth = authTaskResult.getValue();
            this.uploadId = System.currentTimeMillis();
            BaseUpload baseUpload = uploadImageFile(auth, costarListCoverPath, remoteFileName, "jpg",
                    uploadId, new UploadCallback(){
                @Override
                public void onUploadSuccess(BaseUpload baseUpload) {
                    uploadView.onUploadEvent(32775, 100, null);
                }

                @Override
                public void onUploadError(BaseUpload baseUpload, boolean isNetError, String erroMsg, int errorCode) {
                    setErrorInfo(6000000, errorCode);
                    Bundle p = newSessionBundle();
                    p.putInt("errorCode", errorCode);
                    uploadView.onUploadEvent(16391, 0, p);
                    logUploadFailure("上传封面", errorCode, erroMsg);
                }
            });
            if(shouldAbortUpload()) {
                Bundle bundle = newSessionBundle();
                bundle.putInt("errorCode", -1);
                uploadView.onUploadEvent(baseUpload.step | 0x4000,
                        0, bundle);
                Logger.logError("UploadCostarListCoverTask", "uploadCostarFile list cover upload failed");
                uploadView.reportError(Integer.valueOf(8307), 3);
                return false;
            }

            if (baseUpload.link == null) {
                return false;
            }
            session.setCostarListCoverUrl(baseUpload.link);
            return true;
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * Only does work when the session extracts audio; otherwise it returns true without posting
     * anything. stop() ends the extraction subscription and cancels the chunk upload.
     */
    public class UploadUserAudioTask extends Task {

        private long uploadId;
        private rx.Subscription subscription;

        private UploadUserAudioTask(){
            super("UploadUserAudioTask");
        }

        @Override
        public boolean run() {
            boolean success = true;
            if(session.isExtractAudio()){
                if (isSuccess()){
                    uploadView.onUploadEvent(32785, 100, null);
                }else {
                    success = uploadUserAudio(session);
                }
            }
            return success;
        }

        @Override
        public void stop() {
            super.stop();
            if (subscription != null){
                subscription.unsubscribe();
            }
            if(uploadId != 0){
                UploadManager.getInstance().cancelUpload(uploadId);
            }
        }

        /**
         * extractAudio returns a subscription that stop() can end. The remote name is hashed from
         * getUserAudioPath() as soon as it returns, so a file not yet present fails with 880002.
         */
        private boolean uploadUserAudio(RecordSession session) {
            subscription = FingerHelper.getInstance()
                    .extractAudio(session, false, true);

            String userAudioPath = session.getUserAudioPath();
            String filename = buildRemoteFileName(userAudioPath, "m4a");

            if (filename == null) {
                setErrorInfo(1000000, 0);
                Logger.logError("UploadUserAudioTask", "uploadUserAudio getMd5ByFile exception");
                uploadView.reportError(Integer.valueOf(8308), 3);
                Bundle p = newSessionBundle();
                p.putInt("errorCode", 880002);
                uploadView.onUploadEvent(16388, 0, p);
                logUploadFailure("上传用户原声", 16388, "uploadUserAudio getMd5ByFile exception");
                return false;
            }

            TaskResult<String> authTaskResult = requestAuthWithRetry(filename, 1);
            if(!authTaskResult.isSuccess()){
                setErrorInfo(3000000, authTaskResult.getErrorCode());
                Logger.logDebug("UploadUserAudioTask", "uploadUserAudio auth failed");
                uploadView.reportError(Integer.valueOf(8308), 3);
                return false;
            }
            String auth = authTaskResult.getValue();
            TaskResult<InitUploadResponse> initUploadTaskResult = initUploadWithRetry(auth, filename);
            if(!initUploadTaskResult.isSuccess()){
                setErrorInfo(4000000, initUploadTaskResult.getErrorCode());
                Logger.logDebug("UploadUserAudioTask", "uploadUserAudio init failed");
                uploadView.reportError(Integer.valueOf(8308), 3);
                return false;
            }

            InitUploadResponse currentInitInfo = initUploadTaskResult.getValue();
            if (!TextUtils.isEmpty(currentInitInfo.getData().getXbssfilename()) && checkLogin()) {//文件已经存在并且在登录状态
                session.setUser_audio_filename(currentInitInfo.getData().getXbssfilename());
                uploadView.onUploadEvent(32785, 100, null);
            } else {
                // The upload id from init is kept so stop() can cancel this chunk upload through
                // UploadManager.
                uploadId = Long.valueOf(currentInitInfo.getData().getUpload_id());

                //开始分片上传
                BaseUpload baseUpload = startChunkUpload(session.getUserAudioPath(), filename, auth,
                        17, currentInitInfo, new UploadCallback() {
                            @Override
                            public void onUploadError(BaseUpload baseUpload, boolean isNetError, String errorMsg, int errorCode) {
                                if (!interrupter.isInterrupted()) {
                                    setErrorInfo(6000000, errorCode);
                                    Bundle p = newSessionBundle();
                                    p.putInt("errorCode", errorCode);
                                    uploadView.onUploadEvent(16401, 0, p);
                                    uploadView.reportError("8308" + errorCode, 2);
                                    logUploadFailure("上传文件失败", baseUpload.step, errorMsg);
                                }
                            }

                            @Override
                            public void onUploadSuccess(BaseUpload baseUpload) {
                                if (!interrupter.isInterrupted()) {
                                    uploadView.onUploadEvent(32785, 100, null);
                                }
                            }
                        });

                // The link is stored on the session before the abort check, so an abort returns
                // false but leaves the audio filename set.
                if (baseUpload.link == null) {
                    return false;
                } else {
                    session.isNetRetry |= baseUpload.isNetRetry;
                    session.setUser_audio_filename(baseUpload.link);
                }

                if(shouldAbortUpload()){
                    Bundle bundle = newSessionBundle();
                    bundle.putInt("errorCode", -1);
                    uploadView.onUploadEvent(baseUpload.step | 0x4000,
                            0, bundle);
                    Logger.logDebug("UploadUserAudioTask", "uploadUserAudio upload failed");
                    return false;
                }
            }

            return true;
        }


    }

    /**
     * Uploads the rendered MP4 by chunks and stores the resulting link as the video file URL that
     * publish sends. stop() cancels and clears uploadId.
     */
    public class UploadVideoTask extends Task {

        private long uploadId;

        private UploadVideoTask() {
            super("UploadVideoTask");
        }

        @Override
        public boolean run() {
            boolean success;
            if(isSuccess()){
                success = true;
                uploadView.onUploadEvent(32774, 100, null);
            }else {
                success = uploadVideo(session);
            }
            return success;
        }

        @Override
        public void stop() {
            super.stop();
            if(uploadId != 0){
                UploadManager.getInstance().cancelUpload(uploadId);
                uploadId = 0;
            }

        }

        /**
         * 上传录制文件
         */
        boolean uploadVideo(RecordSession session) {
            String videoPath = session.getConvertPath();

            // The MD5 name lets init recognise a file the server already holds. The existing-file
            // branch below then skips the transfer.
            String uploadFilename = buildRemoteFileName(videoPath, "mp4");
            if(StatisticFromMapper.fromCode == getTaskId()){
                uploadFilename = null;
            }
            if (uploadFilename == null) {
                setErrorInfo(1000000, 0);
                Logger.logDebug("UploadVideoTask", "uploadRecordFile getMd5ByFile exception");
                uploadView.reportError(Integer.valueOf(8301), 3);
                Bundle p = newSessionBundle();
                p.putInt("errorCode", 880002);
                uploadView.onUploadEvent(16388, 0, p);
                return false;
            }

            TaskResult<String> authTaskResult = requestAuthWithRetry(uploadFilename, 1);
            if(!authTaskResult.isSuccess()){
                setErrorInfo(3000000, authTaskResult.getErrorCode());
                Logger.logDebug("UploadVideoTask", "uploadRecordFile auth failed");
                Bundle p = newSessionBundle();
                p.putInt("errorCode", 880002);
                uploadView.onUploadEvent(16389, 0, p);
                uploadView.reportError(Integer.valueOf(8301), 3);
                return false;
            }
            String auth = authTaskResult.getValue();
            TaskResult<InitUploadResponse> initUploadTaskResult = initUploadWithRetry(auth, uploadFilename);
            if(!initUploadTaskResult.isSuccess()){
                setErrorInfo(4000000, initUploadTaskResult.getErrorCode());
                Logger.logDebug("UploadVideoTask", "uploadRecordFile init failed");
                Bundle p = newSessionBundle();
                p.putInt("errorCode", 880002);
                uploadView.onUploadEvent(16389, 0, p);
                uploadView.reportError(Integer.valueOf(8301), 3);
                return false;
            }

            InitUploadResponse currentInitInfo = initUploadTaskResult.getValue();
            if (!TextUtils.isEmpty(currentInitInfo.getData().getXbssfilename()) && checkLogin()) {//文件已经存在并且在登录状态
                session.setVideoFileUrl(currentInitInfo.getData().getXbssfilename());
                uploadView.onUploadEvent(32774, 100, null);
            } else {
                uploadId = Long.valueOf(currentInitInfo.getData().getUpload_id());

                //开始分片上传
                BaseUpload baseUpload = startChunkUpload(session.getConvertPath(), uploadFilename, auth,
                        6, currentInitInfo, new UploadCallback(){
                            @Override
                            public void onUploadError(BaseUpload baseUpload, boolean isNetError, String errorMsg, int errorCode) {
                                // Comparing uploadId drops events from an older upload of this
                                // task whose listener is still registered after stop() cleared or
                                // a new run replaced the id.
                                if (!interrupter.isInterrupted()
                                        && baseUpload.uploadId == uploadId) {
                                    setErrorInfo(5000000, errorCode);
                                    logUploadFailure("上传文件失败", baseUpload.step, errorMsg);
                                }
                            }

                            @Override
                            public void onUploadSuccess(BaseUpload baseUpload) {

                                if (!interrupter.isInterrupted()
                                        && baseUpload.uploadId == uploadId) {
                                    uploadView.onUploadEvent(32774, 100, null);
                                }
                            }

                        });

                // The error sent is whatever getErrorCode() holds, normally set by onUploadError
                // with 5000000. 16390 is 6 | 0x4000, and code 12 would be reported as "830112".
                if(baseUpload.link == null){
                    Bundle bundle = newSessionBundle();
                    int erorCode = getErrorCode();
                    bundle.putInt("errorCode", erorCode);
                    uploadView.onUploadEvent(16390, 0, bundle);
                    uploadView.reportError("8301" +erorCode, 3);
                    return false;
                }else {
                    session.isNetRetry |= baseUpload.isNetRetry;
                    session.setVideoFileUrl(baseUpload.link);
                }
            }
            return true;
        }
    }

    /**
     * Uploads the first-frame cover, with up to retryCount + 1 attempts. Its URL feeds the "gif"
     * field of the publish result and UploadListCoverTask's shortcut.
     */
    public class UploadVideoCoverTask extends Task {

        private long uploadId;

        private UploadVideoCoverTask() {
            super("UploadVideoCoverTask");
        }

        @Override
        public boolean run() {
            boolean success = false;
            if(!isSuccess()){
                for (int i = 0; i <= retryCount; i++) {
                    success = uploadVideoCover(session);
                    if (success){
                        break;
                    }
                }
            }else {
                success = true;
            }
            return success;
        }

        @Override
        public void stop() {
            super.stop();
            if(uploadId != 0){
                UploadManager.getInstance().cancelUpload(uploadId);
            }
        }

        private boolean uploadVideoCover(RecordSession session) {
            // A missing cover file fails the attempt without any event or error info, and the loop
            // in run simply tries again.
            if (!FileIoUtils.isFileExist(session.getFirstCover())) {
                return false;
            }
            String gifFilename = buildRemoteFileName(session.getFirstCover(), "jpg");
            if(StatisticFromMapper.fromCode == getTaskId()){
                gifFilename = null;
            }
            if (gifFilename == null) {
                setErrorInfo(1000000, 0);
                Bundle p = newSessionBundle();
                p.putInt("errorCode", 880002);
                uploadView.onUploadEvent(16388, 0, p);
                uploadView.reportError(Integer.valueOf(8303), 3);
                return false;
            }

            // Posts partial progress (20, then 40) under the completed-upload code 32775 before
            // the upload starts.
            uploadView.onUploadEvent(32775, 20, null);
            TaskResult<String> authTaskResult = requestAuthWithRetry(gifFilename, 2);
            if(!authTaskResult.isSuccess()){
                setErrorInfo(3000000, authTaskResult.getErrorCode());
                Logger.logDebug("UploadVideoCoverTask", "uploadVideoCover auth failed");
                uploadView.reportError(Integer.valueOf(8303), 3);
                return false;
            }

            uploadView.onUploadEvent(32775, 40, null);
            String auth = authTaskResult.getValue();
            this.uploadId = System.currentTimeMillis();
            BaseUpload baseUpload = uploadImageFile(auth, session.getFirstCover(), gifFilename, "jpg", uploadId,
                    new UploadCallback(){
                        @Override
                        public void onUploadSuccess(BaseUpload baseUpload) {
                            uploadView.onUploadEvent(32775, 100, null);
                        }

                        @Override
                        public void onUploadError(BaseUpload baseUpload, boolean isNetError, String erroMsg, int errorCode) {
                            setErrorInfo(6000000, errorCode);
                            Bundle p = newSessionBundle();
                            p.putInt("errorCode", errorCode);
                            uploadView.onUploadEvent(16391, 0, p);
                            logUploadFailure("上传封面", errorCode, erroMsg);
                        }
                    });
            if(baseUpload.link == null){
                uploadView.onUploadEvent(16391, 0, null);
                return false;
            }else {
                uploadView.onUploadEvent(32775, 100, null);
                session.setFirstCoverUrl(baseUpload.link);
            }

            return true;
        }
    }

    /**
     * Uploads the animated WebP only when a custom cover exists: a cover layer file, or a start
     * time above 0. That is the inverse of MakeWebpImgTask's skip condition. run only ever returns
     * true, so a failed WebP upload never blocks publishing.
     */
    public class UploadGifWebpCoverTask extends Task {
        private long uploadId;

        private UploadGifWebpCoverTask() {
            super("UploadGifWebpCoverTask");
        }

        @Override
        public boolean run() {
            if (!isSuccess() && (FileUtils2.exists(session.mCoverLayerPath) || session.mCoverStartTime > 0)) {
                boolean success = false;
                for (int i = 0; i <= retryCount; i++) {
                    success = uploadGifWebpCover(session);
                    if (success){
                        break;
                    }
                }
            }
            return true;
        }

        @Override
        public void stop() {
            super.stop();
            if(uploadId != 0){
                UploadManager.getInstance().cancelUpload(uploadId);
            }
        }

        boolean uploadGifWebpCover(RecordSession session) {
            String gifFilename = buildRemoteFileName(session.getVideoWebpCover(), "webp");
            if(StatisticFromMapper.fromCode == getTaskId()){
                gifFilename = null;
            }
            if (gifFilename == null) {
                setErrorInfo(1000000, 0);
                return false;
            }
            TaskResult<String> authTaskResult = requestAuthWithRetry(gifFilename, 2);
            if(!authTaskResult.isSuccess()){
                setErrorInfo(3000000, authTaskResult.getErrorCode());
                return false;
            }

            String auth = authTaskResult.getValue();
            this.uploadId = System.currentTimeMillis();
            BaseUpload baseUpload = uploadImageFile(auth, session.getVideoWebpCover(), gifFilename, "webp", uploadId,
                    new UploadCallback(){
                        @Override
                        public void onUploadSuccess(BaseUpload baseUpload) {
                            uploadView.onUploadEvent(32775, 100, null);
                        }

                        @Override
                        public void onUploadError(BaseUpload baseUpload, boolean isNetError, String erroMsg, int errorCode) {
                            setErrorInfo(6000000, errorCode);
                            logUploadFailure("上传封面", errorCode, erroMsg);
                        }
                    });
            // A missing link records 6000000, even when onUploadError already recorded a more
            // specific code.
            if (baseUpload.link == null){
                setErrorInfo(6000000, 0);
                return false;
            }else {
                session.setVideoWebpUrl(baseUpload.link);
                Logger.logDebug("UploadGifWebpCoverTask", "upload webp xbssfilename = "+baseUpload.link);
            }

            return true;
        }

        @Override
        public boolean isEnabled() {
            return !session.isMultiShowMode();
        }
    }

    /**
     * Provides the list cover URL, retrying up to retryCount + 1 times. It is disabled for
     * multi-show, which uses the costar list cover instead.
     */
    public class UploadListCoverTask extends Task {
        private long uploadId;

        private UploadListCoverTask() {
            super("UploadListCoverTask");
        }

        @Override
        public boolean run() {
            boolean success = false;
            if(!isSuccess()){
                for (int i = 0; i <= retryCount; i++) {
                    success = uploadListCover(session);
                    if (success){
                        break;
                    }
                }

            }else {
                success = true;
            }
            return success;
        }

        @Override
        public void stop() {
            super.stop();
            if(uploadId != 0){
                UploadManager.getInstance().cancelUpload(uploadId);
            }
        }

        boolean uploadListCover(RecordSession session) {
            boolean success = false;
            if(StatisticFromMapper.fromCode == getTaskId()){
                success = false;
            }else if (TextUtils.equals(session.getVideoCover(), session.getFirstCover()) && FileIoUtils.isFileExist(session.getVideoCover())) {
                session.setVideoCoverUrl(session.getFirstCoverUrl());
                success = true;
            } else {
                String listcoverfileName = buildRemoteFileName(session.getVideoCover(), "jpg");
                if (listcoverfileName == null) {
                    setErrorInfo(1000000, 0);
                    success = false;
                } else {
                    TaskResult<String> authTaskResult = requestAuthWithRetry(listcoverfileName, 2);
                    if(!authTaskResult.isSuccess()){
                        setErrorInfo(3000000, authTaskResult.getErrorCode());
                        Logger.logDebug("UploadListCoverTask", "uploadVideoCover listcover auth failed");
                        success = false;
                    }else {
                        String auth = authTaskResult.getValue();
                        this.uploadId = System.currentTimeMillis();
                        BaseUpload baseUpload = uploadImageFile(auth, session.getVideoCover(),
                                listcoverfileName, "jpg", uploadId,
                                new UploadCallback(){
                                    @Override
                                    public void onUploadSuccess(BaseUpload baseUpload) {
                                        uploadView.onUploadEvent(32775, 100, null);
                                    }

                                    @Override
                                    public void onUploadError(BaseUpload baseUpload, boolean isNetError, String erroMsg, int errorCode) {
                                        setErrorInfo(6000000, errorCode);
                                        logUploadFailure("上传封面", errorCode, erroMsg);
                                    }
                                });
                        if (baseUpload.link == null) {
                            setErrorInfo(6000000, 0);
                            success = false;
                        } else {
                            session.setVideoCoverUrl(baseUpload.link);
                            success = true;
                        }
                    }
                }
            }
            return success;
        }

        @Override
        public boolean isEnabled() {
            return !session.isMultiShowMode();
        }
    }

    /**
     * Pre-converts beat clips that the renderer reads from mergePath, so MergeEffectTask can use
     * them. Enabled for beat and upload modes.
     */
    public class ClippingBeatVideoTask extends Task {

        rx.Subscription subscription;

        boolean allReady = false;

        public ClippingBeatVideoTask(){
            super("ClippingBeatVideoTask");
        }

        @Override
        public boolean run() {
            boolean success;
            if (isSuccess()){
                success = true;
                uploadView.onUploadEvent(32789, 100, null);
            }else {
                success = clipBeatMaterials(session);
                if(success){
                    uploadView.onUploadEvent(32789, 100, null);
                }else {
                    // Failures are reported unless the task was interrupted. The integer is
                    // getErrorCode() + 8310, so 2000000 would be reported as 2008310.
                    if(!getInterrupter().isInterrupted()){
                        uploadView.reportError(Integer.valueOf(getErrorCode()+8310), 3);
                        uploadView.onUploadEvent(16405, 0, null);
                    }
                }
            }
            return success;
        }

        /**
         * The import is cancelled only when a subscription exists, that is, when some clip needed
         * converting.
         */
        @Override
        public void stop() {
            super.stop();
            if(subscription != null){
                subscription.unsubscribe();
                VideoImportHelper.cancelImport();
            }
        }

        private boolean clipBeatMaterials(RecordSession session) {
            List<VideoEditPlayParam> data =
                    session.getBeatEntity().mEditPlayParamList;
            allReady = false;
            if(StatisticFromMapper.fromCode == getTaskId()){
                return false;
            }else {
                List<VideoEditPlayParam> importMaterials =
                        new ArrayList<>();
                for (VideoEditPlayParam clipParam : data) {
                    if (!clipParam.isImageType) {
                        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(clipParam.originalPath);
                        // A video clip is converted when it loops more than once or when either
                        // side exceeds 1080x1920. A 1440x2560 clip qualifies, while exactly
                        // 1080x1920 does not. isClipping stays set even if the conversion then
                        // fails.
                        if (clipParam.loopCount > 1
                                || (mediaInfo != null && (mediaInfo.width > 1080 || mediaInfo.height > 1920))) {
                            clipParam.isClipping = true;
                            importMaterials.add(clipParam);
                        }
                    }
                }
                // When no clip needs converting, the task succeeds at once without starting an
                // import.
                if (ListUtils.isEmpty(importMaterials)) {
                    allReady = true;
                } else {
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    try {
                        // Converts the selected clips on the IO scheduler and posts progress as
                        // event 21. The task thread blocks on the latch until completion or error.
                        subscription = VideoImportHelper.createConvertObservable(session.getRootFolder(),
                                importMaterials, 2, false)
                                .subscribeOn(Schedulers.io())
                                .subscribe(new rx.Observer() {

                                    @Override
                                    public void onNext(Object o) {
                                        onProgress((Integer) o);
                                    }

                                    @Override
                                    public void onCompleted() {
                                        // The result is true only if every converted clip's
                                        // mergePath exists. The first missing file records 2000000
                                        // and stops the check.
                                        for (VideoEditPlayParam importMaterial : importMaterials) {
                                            if (!importMaterial.isImageType && !FileIoUtils.isFileExist(importMaterial.mergePath)) {
                                                allReady = false;
                                                setErrorInfo(2000000, 0);
                                                break;
                                            }
                                            allReady = true;
                                        }
                                        countDownLatch.countDown();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        allReady = false;
                                        setErrorInfo(2000000, 0);
                                        countDownLatch.countDown();
                                    }

                                    public void onProgress(Integer progress) {
                                        Logger.logDebug("ClippingBeatVideoTask", "progress -- " + progress);
                                        uploadView.onUploadEvent(21, progress.intValue(), null);
                                    }
                                });
                        countDownLatch.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                        allReady = false;
                        setErrorInfo(8000000, 0);
                        countDownLatch.countDown();
                    }
                }
            }
            return allReady;
        }

        @Override
        public boolean isEnabled() {
            return session.isBeatMode() || session.isUploadMode();
        }
    }

    /**
     * Its success, and the 32790 completion, depend only on prepareCanvasMerge. A failure reports
     * getErrorCode() + 8311 and event 16406 unless interrupted.
     */
    public class MergeCanvasVideoTask extends Task {

        private MediaProcessApi mediaProcess = null;
        private boolean success;

        public MergeCanvasVideoTask(){
            super("MergeCanvasVideoTask");
        }

        @Override
        public boolean run() {

            boolean success;
            if (isSuccess()) {
                success = true;
                uploadView.onUploadEvent(32790, 100, null);
            } else {
                success = prepareCanvasMerge(session);
                if(success){
                    uploadView.onUploadEvent(32790, 100, null);
                }else {
                    if(!getInterrupter().isInterrupted()){
                        uploadView.reportError(Integer.valueOf(getErrorCode()+8311), 3);
                        uploadView.onUploadEvent(16406, 0, null);
                    }

                }
            }
            return success;
        }

        @Override
        public void stop() {
            super.stop();
            if (mediaProcess != null) {
                mediaProcess.setCallback(null);
                mediaProcess.cancel();
            }
        }

        private int progressTotal = 100;
        final HashMap<String, Integer> progressMap = new HashMap<>();

        /**
         * Resets success and the per-clip progress map and sizes the total at 100 per clip, so
         * four clips give 400. It returns true.
         */
        public boolean prepareCanvasMerge(final RecordSession session) {
            List<VideoEditPlayParam> data =
                    session.getBeatEntity().mEditPlayParamList;
            success = false;

            progressMap.clear();
            progressTotal = data.size() * 100;

            return true;
        }

        @Override
        public boolean isEnabled() {
            return session.isBeatMode() || session.isUploadMode();
        }

    }

    /**
     * Concatenates each clip's canvas render at 720x1280 over the beat song and stores the result
     * as the session's merge path. Failure reports getErrorCode() + 8312 and event 16407 unless
     * interrupted.
     */
    public class MergeBeatVideoTask extends Task {

        private boolean success;
        VideoImportToConcatApi concatApi;

        public MergeBeatVideoTask(){
            super("MergeBeatVideoTask");
        }

        @Override
        public boolean run() {
            boolean success;
            if (isSuccess()){
                success = true;
                uploadView.onUploadEvent(32791, 100, null);
            }else {
                success = mergeBeatVideo(session);
                if(success){
                    uploadView.onUploadEvent(32791, 100, null);
                }else {
                    if (!getInterrupter().isInterrupted()) {
                        uploadView.reportError(Integer.valueOf(getErrorCode() + 8312), 3);
                        uploadView.onUploadEvent(16407, 0, null);
                    }
                }
            }
            return success;
        }

        /**
         * Detaches the callback before cancelling the concat, and swallows any exception the
         * cancel throws.
         */
        @Override
        public void stop() {
            super.stop();
            try {
                if (concatApi != null){
                    concatApi.setCallBack(null);
                    concatApi.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * A null audio entity throws inside the try on its first use, which records 8000000 and
         * returns false. A missing canvas file for any clip records 1000000 and returns before the
         * concat starts.
         */
        public boolean mergeBeatVideo(RecordSession session) {

            List<VideoEditPlayParam> data =
                    session.getBeatEntity().mEditPlayParamList;
            AudioEntity audioEntity = UploadTaskCreator.this.session.getAudioEntity();
            final RecordSession recordSession = UploadTaskCreator.this.session;
            try {
                recordSession.setAlbumAudioId(audioEntity.albumAudioId);
                final String outputVideoPath = recordSession.generateTempMp4File();
                List<VideoImportToConcat.VideoConcatInfo> infos = new ArrayList<>();
                for (VideoEditPlayParam importMaterial : data) {
                    VideoImportToConcat.VideoConcatInfo info = new VideoImportToConcat.VideoConcatInfo();
                    info.mVideoPath = importMaterial.canvasMergePath;
                    if(StatisticFromMapper.fromCode == getTaskId()){
                        info.mVideoPath = "111";
                    }
                    if(!FileIoUtils.isFileExist(info.mVideoPath)){
                        setErrorInfo(1000000, 0);
                        return false;
                    }
                    info.mDurationMS = (int) importMaterial.duration;
                    info.targetPicWidth = 720;
                    info.targetPicHeight = 1280;
                    infos.add(info);
                }
                // The song is cut from its beat offset (e.g. 8.0 s gives 8000 ms) to the end time
                // that BeatUtils.trimPlayParams returns for the clips, the probed audio length and
                // the non-upload flag.
                int startTimeMs = (int) (audioEntity.getBeatStartOffset() * 1000);
                float audioDuration = getAudioDuration(audioEntity);
                int endTimeMs = (int) BeatUtils.trimPlayParams(data, audioDuration, !recordSession.isUploadMode());
                concatApi =
                        new VideoImportToConcatApi(infos, audioEntity.path, startTimeMs, endTimeMs,
                                outputVideoPath);
                concatApi.setCallBack(new IProcessCallback() {
                    @Override
                    public void onProgress(int progress) {
                        Logger.logDebug("MergeBeatVideoTask", "progress -- " + progress);
                        uploadView.onUploadEvent(23, progress, null);
                    }

                    @Override
                    public void onProcessSuccess() {
                        // The output counts only if it exists and ffprobe can read it. Only then
                        // does it replace the session's merge path.
                        if (FileIoUtils.isFileExist(outputVideoPath) && FfprobeApi.getMediaInfo(outputVideoPath) != null) {
                            recordSession.setMergePath(outputVideoPath);
                            success = true;
                        } else {
                            setErrorInfo(2000000, 0);
                            success = false;
                        }
                    }

                    @Override
                    public void onProcessFail() {
                        success = false;
                        setErrorInfo(2000000, 0);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // success is read right after execute() returns, so it holds whatever the
                // callbacks set by then. It stays false if none has run.
                concatApi.execute();
            } catch (Exception e) {
                setErrorInfo(8000000, 0);
                e.printStackTrace();
                return false;
            }

            return success;
        }

        @Override
        public boolean isEnabled() {
            return session.isBeatMode() || session.isUploadMode();
        }

        /**
         * Returns the probed audio duration in the units MediaInfo reports, or -1 when the file
         * cannot be probed.
         */
        private float getAudioDuration(AudioEntity audioEntity) {
            MediaInfo info =
                    FfprobeApi.getMediaInfo(audioEntity.path);
            float audioDuration = -1;
            if (info != null) {
                if(SvLogger.DEBUG) SvLogger.logDebug("MergeBeatVideoTask", "audio_duration = " + info.audio_duration);
                audioDuration = (float) info.audio_duration;
            }
            return audioDuration;
        }
    }
}
