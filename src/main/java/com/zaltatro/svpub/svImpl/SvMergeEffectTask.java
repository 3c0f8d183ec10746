/*
 * Renders a recording session into one finished video with its effects by driving MediaProcessApi,
 * and blocks the calling thread until that render ends. The constructor reads the session once
 * through buildProcess, which fills a video-effect builder, an audio-effect builder and a
 * media-process builder. run then calls mergeEffect, which reuses those builders. Beat and upload
 * sessions render a list of clips and can add an extracted PCM track, while other sessions render
 * one merged source file. Process callbacks set isSuccess and release a CountDownLatch, and stop
 * detaches the callback and cancels the running process.
 */
package com.zaltatro.svpub.svImpl;

import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.common.util.ColorUtils;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.base.api.AudioExtractPcmApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.process.api.MediaProcessApi;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDyResDirs;
import com.zaltatro.shortvideoapp.module.effect.sound.helper.SvSoundEffectHelper;
import com.zaltatro.shortvideoapp.module.process.builder.AudioEffectBuilder;
import com.zaltatro.shortvideoapp.module.process.builder.MediaProcessBuilder;
import com.zaltatro.shortvideoapp.module.process.builder.VideoEffectBuilder;
import com.zaltatro.shortvideoapp.module.videoedit.entity.EditSourceInfo;
import com.zaltatro.shortvideoapp.module.videoedit.entity.SvTranslateParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.svpub.SessionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 合成特效
 */
public class SvMergeEffectTask extends SvSessionTask {
    /**
     * Task name handed to the base class: the fully qualified name of this class.
     */
    public static final String NAME = SvMergeEffectTask.class.getName();
    /**
     * Holds the process of the current render so that stop can cancel it while mergeEffect is
     * blocked on the latch.
     */
    MediaProcessApi mProcessApi = null;
    private VideoEffectBuilder mVeBuilder;
    private AudioEffectBuilder mAeBuilder;
    private MediaProcessBuilder mProcessBuilder;

    /**
     * Outcome of the last mergeEffect call. Callbacks write it before they count the latch down,
     * so the value is visible once await returns.
     */
    boolean isSuccess = false;
    /**
     * Written by the PCM extraction callback and read right after execute returns, so a result
     * only counts if the callback has already run by then.
     */
    boolean isPcmSuccess = false;

    /**
     * buildProcess runs after the super constructor, so it depends on mSession being available by
     * then. The builders get the values the session holds at construction time.
     */
    public SvMergeEffectTask(SessionProvider<RecordSession> sessionProvider) {
        super(NAME, sessionProvider);
        buildProcess();
    }

    @Override
    public int getTaskId() {
        // Fixed step id; the watermark task uses 3.
        return 2;
    }

    @Override
    public boolean run() {
        // If the base class already reports success, no new render starts; the task just reports
        // progress 100 with an empty bundle.
        if (isSuccess()) {
            Bundle bundle = new Bundle();
            updateStatus(100, bundle);
            return true;
        }
        return mergeEffect();
    }


    @Override
    public void stop() {
        super.stop();
        if (Logger.DEBUG) {
            Logger.log("==TaskLog==", "MergeEffectTask  release");
        }
        if (null != mProcessApi) {
            // The callback is cleared before cancel so that callbacks from the cancelled run no
            // longer update this task's status or flags.
            mProcessApi.setCallback(null);
            mProcessApi.cancel();
        }
    }

    private void buildProcess() {
        String lyricPath = mSession.getLyricPath();
        // Lyrics are rendered only if all three conditions hold. For example, a non-empty lyric
        // path with show-lyric on and isUgcFromTing true still gives 0.
        int hasLyric = !TextUtils.isEmpty(lyricPath) && mSession.isShowLyric()
                && !mSession.isUgcFromTing() ? 1
                : 0;

        int hasWaterMark;
        // The watermark flag is the inverse of isRemoveCache: 0 when the cache is removed,
        // otherwise 1.
        if (mSession.isRemoveCache()) {
            hasWaterMark = 0;
        } else {
            hasWaterMark = 1;
        }

        // The start offset from the session is cast to int. The logo directory comes from the
        // dynamic-resource singleton.
        mVeBuilder =
                new VideoEffectBuilder().setEffectList(mSession.getConvertEffectList())
                        .setUserId(String.valueOf(UserSession.getKugouId()))
                        .setLogoDir(SvDyResDirs.getInstance().getLogoMarkDir()).setLyricPath(lyricPath)
                        .setWaterMark(hasWaterMark).setHasLyric(hasLyric)
                        .setStartMls((int) mSession.getStartMls());

        SVFilterDataEntity filterDataEntity = mSession.getFilterData();
        // Filter strength and model go to the builder only if filter data exists and the origin is
        // not 10.
        if (null != filterDataEntity && mSession.getOrigin() != 10) {

            final float android_strength = filterDataEntity.getAndroid_strength();
            final String model = filterDataEntity.getModel();
            mVeBuilder.setFilterStrength(android_strength).setFilterModel(model);
        }

        List<SvTranslateParam> translateParams = mSession.getTranslateData();
        if (null != translateParams) {
            // The copy widens the element type from SvTranslateParam to TranslateParamNode to
            // match setEffectList. This call comes after the setEffectList call in the chain
            // above.
            List<TranslateParamNode> converTranslateList = new ArrayList<>();
            converTranslateList.addAll(translateParams);
            mVeBuilder.setEffectList(converTranslateList);
        }

        final List<CurveAnimationParamNode> animationParamNodes =
                mSession.getAutoEffectAnimParam();
        // Curve animations take precedence: the on-screen picture-dynamic list is read only when
        // the session has no curve animation list at all (null, not merely empty).
        if (animationParamNodes != null) {
            mVeBuilder.setCurveAnimationList(animationParamNodes);
        } else {
            // 上屏特效
            List<PictureDynamicParamNode> pictureDynamicParamNodeList =
                    (List<PictureDynamicParamNode>) mSession.getPictureDynamicParamNodeList();
            if (null != pictureDynamicParamNodeList) {
                mVeBuilder.setPictureDynamicList(pictureDynamicParamNodeList);
            }
        }

        // 音效
        mAeBuilder = new AudioEffectBuilder()
                .setAddDJAudio(mSession.isAddDJAudio());
        // In accompany mode both track volumes from the session pass through mapVolume, and the
        // converted audio-effect list is attached.
        if (mSession.isAccompanyMode()) {
            mAeBuilder.setAudioPath(mSession.getAudioPath())
                    .setAccompanyVolume(SvSoundEffectHelper.getInstance().mapVolume(mSession.getAccompanyTrackVolume()))
                    .setVoiceVolume(SvSoundEffectHelper.getInstance().mapVolume(mSession.getVoiceTrackVolume()))
                    .setEffectList(mSession.getConvertAEList());

        }

        //添加打碟音效
        if (mSession.isAddDJAudio()) {
            // The DJ entity is created lazily from the audio path, beats, chords and tonality,
            // then stored in the session, so later builds reuse the same entity.
            if (mSession.getDJEntity() == null) {
                AudioDJEntity djEntity = new AudioDJEntity();

                djEntity.createMusicInfo(mSession.getAudioPath()
                        , mSession.getAudioDbeats(), mSession.getAudioChords(), mSession.getAudioTonality());
                mSession.setDJEntity(djEntity);
            }
            // The entity is read back from the session so that a new and an earlier stored entity
            // both go through the same hasDJSource check before the DJ messages and offset are
            // set.
            AudioDJEntity djEntity = mSession.getDJEntity();
            if (djEntity != null && djEntity.hasDJSource()) {
                mAeBuilder.setMaterialMessage1(djEntity.getMaterailMessage1())
                        .setMaterialMessage2(djEntity.getMaterailMessage2())
                        .setMusicMessage(djEntity.getMusicMsg())
                        .setDJOffset(mSession.getDJOffset());
            }
        }
        // Normal mode is simply the negation of beat mode. Both built effect parameters are
        // attached here, so any builder change after this point must be made on mProcessBuilder
        // itself.
        mProcessBuilder = new MediaProcessBuilder()
                .setVideoEffectParam(mVeBuilder.build())
                .setNormalMode(!mSession.isBeatMode())
                .setContext(BaseCommonApplication.getAppContext())
                .setSourcePath(mSession.getMergePath());
        // Beat and upload output is fixed at 720x1280, and the session's video size is updated to
        // match. Otherwise output is 540x960 and the session's stored size is left untouched.
        if (mSession.isBeatMode() || mSession.isUploadMode()) {
            mProcessBuilder.setWidth(720);
            mProcessBuilder.setHeight(1280);
            mSession.setVideoWidth(720);
            mSession.setVideoHeight(1280);
        } else {
            mProcessBuilder.setWidth(540);
            mProcessBuilder.setHeight(960);
        }
        if (null != mAeBuilder) {
            mProcessBuilder.setAudioParam(mAeBuilder.build());
        }

        // A beat template also brings the session's video duration into the process builder.
        String beatTemplatePath = mSession.getBeatTemplatePath();
        if (!StringUtils.isEmpty((CharSequence) beatTemplatePath)) {
            mProcessBuilder.setBeatTemplatePath(beatTemplatePath);
            mProcessBuilder.setVideoDuration(mSession.getVideoDuration());
        }
    }

    /**
     * Runs one render synchronously and returns its outcome. Failure paths report progress 0 with
     * errorCode 881000 in the bundle, except when an exception arrives while the interrupter
     * reports an interruption.
     */
    private boolean mergeEffect() {
        if (Logger.DEBUG) {
            Logger.debug("mergeRecordVideo...");
        }
        // Both flags are reset first because the non-beat onFail and both onCancel handlers never
        // write isSuccess, so the value returned at the end would otherwise carry over from an
        // earlier call.
        isSuccess = false;
        isPcmSuccess = false;

        String srcVideoPath = mSession.getMergePath();
        String targetVideoPath;
        // Multi-show sessions write to the costar path; all others write to the convert path.
        if (mSession.isMultiShowMode()) {
            targetVideoPath = mSession.getVideoCostarPath();
        } else {
            targetVideoPath = mSession.getConvertPath();
        }
        boolean isTest = false;

        if (isTest) {
            if (Logger.DEBUG) {
                Logger.debug("mergeEffectWithNormal: onFail");
            }
            logWhenError("mergeEffectWithNormal error", 881000,
                    "合成特效失败");
            Bundle bundle = getBundle();
            bundle.putInt("errorCode", 881000);
            updateStatus(0, bundle);
        } else {
            // Count of one: the first callback that counts down (success, failure or cancel)
            // releases the await below.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            // Beat and upload sessions are rendered from a clip list plus canvas parameters, not
            // from the single merged file.
            if (mSession.isBeatMode() || mSession.isUploadMode()) {
                AudioProcessParam audioProcessParam = null;
                try {
                    // Without beat audio, audioProcessParam stays null and is passed to init as
                    // null.
                    if (mSession.getBeatEntity().audio != null) {
                        AudioEntity audioEntity = mSession.getBeatEntity().audio;
                        AudioEffectBuilder audioBuilder = new AudioEffectBuilder()
                                .setAddDJAudio(mSession.isAddDJAudio());

                        // The PCM is written to a temporary accompaniment path generated by the
                        // session.
                        String pcmPath = mSession.generateTempAccompanyPcmPath();
                        int startMls;
                        // Upload mode uses the entity's start as it is; beat mode converts a start
                        // offset in seconds to milliseconds, so 1.5 becomes 1500.
                        if (mSession.isUploadMode()) {
                            startMls = audioEntity.start;
                        } else {
                            startMls = (int) (audioEntity.getBeatStartOffset() * 1000f);
                        }
                        // The extraction length is the video duration divided by 1000, so 15000
                        // gives 15.0.
                        AudioExtractPcmApi audioExtractPcmApi = new AudioExtractPcmApi(
                                audioEntity.path, startMls,
                                mSession.getVideoDuration() / 1000f, pcmPath);
                        audioExtractPcmApi.setCallback(new IProcessCallback() {
                            @Override
                            public void onProgress(int i) {
                            }

                            @Override
                            public void onSuccess() {
                                isPcmSuccess = true;
                            }

                            @Override
                            public void onFail() {
                                isPcmSuccess = false;
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        audioExtractPcmApi.execute(false);
                        // Extraction fails the whole merge if either the PCM file is absent or the
                        // callback did not report success. In that case the method returns before
                        // any render starts.
                        if (!FileIoUtils.exists(pcmPath) || !isPcmSuccess) {
                            isSuccess = false;
                            if (Logger.DEBUG) {
                                Logger.debug("mergeEffectWithNormal: onFail");
                            }
                            logWhenError("mergeEffectWithNormal error",
                                    881000, "合成特效失败");
                            Bundle bundle = getBundle();
                            bundle.putInt("errorCode", 881000);
                            updateStatus(0, bundle);
                            return isSuccess;
                        } else {
                            // The audio parameters rebuild the same volumes and effect list as
                            // buildProcess, but point at the extracted PCM instead of the
                            // session's audio path.
                            audioProcessParam = audioBuilder.setAudioPath(pcmPath)
                                    .setAccompanyVolume(SvSoundEffectHelper.getInstance().mapVolume(mSession.getAccompanyTrackVolume()))
                                    .setVoiceVolume(SvSoundEffectHelper.getInstance().mapVolume(mSession.getVoiceTrackVolume()))
                                    .setEffectList(mSession.getConvertAEList()).build();
                        }
                    }
                    List<SourceInfo> sourceInfoList = getSourceInfoList(mSession);
                    // This process takes its sources from the clip list, so the source path set on
                    // mProcessBuilder is not used in this branch.
                    mProcessApi = new MediaProcessApi(BaseCommonApplication.getAppContext(),
                            sourceInfoList, targetVideoPath);

                    mProcessApi.setCallback(new IProcessCallback() {
                        @Override
                        public void onProgress(int progress) {
                            Logger.debug("progress -- " + progress);
                            updateStatus(progress, null);
                        }

                        @Override
                        public void onSuccess() {
                            // A success callback counts only if the target file actually exists;
                            // otherwise it is reported like a failure and isSuccess stays false.
                            boolean isExist = FileIoUtils.exists(targetVideoPath);
                            if (isExist) {
                                isSuccess = true;
                                countDownLatch.countDown();
                            } else {
                                logWhenError("mergeEffectWithNormal error",
                                        881000, "合成特效失败");
                                Bundle bundle = getBundle();
                                bundle.putInt("errorCode",
                                        881000);
                                updateStatus(0, bundle);
                                setErrorInfo(2000000,
                                        0);
                                isSuccess = false;
                                countDownLatch.countDown();
                            }
                        }

                        @Override
                        public void onFail() {
                            isSuccess = false;
                            if (Logger.DEBUG) {
                                Logger.debug("mergeEffectWithNormal: onFail");
                            }
                            logWhenError("mergeEffectWithNormal error", 881000,
                                    "合成特效失败");
                            Bundle bundle = getBundle();
                            bundle.putInt("errorCode", 881000);
                            updateStatus(0, bundle);
                            setErrorInfo(2000000,
                                    0);
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onCancel() {
                            // Cancel only releases the latch, so a cancelled render returns the
                            // false set at the start.
                            countDownLatch.countDown();
                        }
                    });

                    // Canvas, filter, translate, animation and split-screen settings go to init
                    // separately from the video parameters, which take origin and camera facing
                    // from the session.
                    TranscodingEffectParam effectParam = canvasParam(mSession);
                    VideoProcessParam videoParam = mProcessBuilder.setOriginAndFacing(mSession.getOrigin(),
                            mSession.getCameraFacing()).buildVideoParam();
                    // init must receive all three parameter objects before start.
                    mProcessApi.init(effectParam, videoParam, audioProcessParam);
                    mProcessApi.start();
                    // Blocks until a callback counts down, or until await throws because the
                    // thread is interrupted; that exception reaches the catch below.
                    countDownLatch.await();
                } catch (Exception e) {
                    // Errors are reported only if there is no interrupter or it is not
                    // interrupted, so an interrupted wait ends quietly. Both cases return false.
                    if (interrupter == null || !interrupter.isInterrupted()) {
                        setErrorInfo(8000000, 0);
                        if (Logger.DEBUG) {
                            Logger.error("mergeEffectWithNormal exception");
                        }
                        e.printStackTrace();

                        logWhenError("合成", 881000, Arrays.toString(e.getStackTrace()));
                        Bundle bundle = getBundle();
                        bundle.putInt("errorCode", 881000);
                        updateStatus(0, bundle);
                        countDownLatch.countDown();
                    }
                    return false;
                }
            } else {
                try {
                    // A missing source file fails the merge before any process is built, with its
                    // own error info code that differs from the callback failure code.
                    if (!FileIoUtils.exists(srcVideoPath)) {
                        logWhenError("mergeEffectWithNormal error",
                                881000, "文件不存在");
                        Bundle bundle = getBundle();
                        bundle.putInt("errorCode", 881000);
                        updateStatus(0, bundle);
                        setErrorInfo(1000000,
                                0);
                        return false;
                    }
                    // The process builder from the constructor is completed here with source and
                    // target paths, duration 0, effects applied, origin, facing and callback.
                    // build then creates the process.
                    mProcessApi = mProcessBuilder
                            .setSourcePath(srcVideoPath).setTargetPath(targetVideoPath).setVideoDuration(0).setApplyEffect(true)
                            .setOriginAndFacing(mSession.getOrigin(), mSession.getCameraFacing()).setCallback(new IProcessCallback() {
                                @Override
                                public void onProgress(int i) {
                                    if (Logger.DEBUG) {
                                        Logger.debug("mergeEffectWithNormal process+" + i);
                                    }
                                    updateStatus(i, null);
                                }

                                @Override
                                public void onSuccess() {
                                    if (Logger.DEBUG) {
                                        Logger.debug("mergeEffectWithNormal merge completed");
                                    }
                                    // Progress 100 is reported before isSuccess is set and the
                                    // latch is released.
                                    updateStatus(100, null);
                                    isSuccess = true;
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onFail() {
                                    if (Logger.DEBUG) {
                                        Logger.debug("mergeEffectWithNormal: onFail");
                                    }
                                    logWhenError("mergeEffectWithNormal error", 881000,
                                            "合成特效失败");
                                    Bundle bundle = getBundle();
                                    bundle.putInt("errorCode", 881000);
                                    updateStatus(0, bundle);
                                    setErrorInfo(2000000,
                                            0);
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onCancel() {
                                    if (Logger.DEBUG) {
                                        Logger.debug("mergeEffectWithNormal: onCancel");
                                    }
                                    countDownLatch.countDown();
                                }
                            }).build();
                    mProcessApi.start();
                    if (Logger.DEBUG) {
                        Logger.info("mergeEffect await");
                    }
                    // Waits on the same latch as the other branch; only the callbacks or an
                    // exception end the wait.
                    countDownLatch.await();

                } catch (Throwable t) {
                    if (interrupter == null || !interrupter.isInterrupted()) {
                        setErrorInfo(8000000,
                                0);
                        if (Logger.DEBUG) {
                            Logger.error("mergeEffectWithNormal exception");
                        }
                        t.printStackTrace();
                        logWhenError("合成", 881000,
                                Arrays.toString(t.getStackTrace()));
                        Bundle bundle = getBundle();
                        bundle.putInt("errorCode", 881000);
                        updateStatus(0, bundle);
                        countDownLatch.countDown();
                    }
                    return false;
                }
            }
        }
        // Reached only after the latch has been released (or in the unused test branch), so
        // isSuccess holds the callback's verdict.
        return isSuccess;
    }

    /**
     * Maps each edit play parameter to one EditSourceInfo in the same order; an empty parameter
     * list gives an empty source list.
     */
    private List<SourceInfo> getSourceInfoList(RecordSession session) {
        List<VideoEditPlayParam> playParams = session.getBeatEntity().mEditPlayParamList;
        List<SourceInfo> infos = new ArrayList<>();

        for (VideoEditPlayParam param : playParams) {
            EditSourceInfo info = new EditSourceInfo();
            // Images are type 1 and use mergePath; videos are type 0 and use originalPath.
            info.meidaType = param.isImageType ? 1 : 0;
            info.sourceDuration = param.sourceDuration;
            info.mSourcePath = param.isImageType ? param.mergePath : param.originalPath;
            // Millisecond values become seconds: startTime 2500 and duration 4000 give 2.5 and
            // 4.0.
            info.mStartTimeS = param.startTime / 1000f;

            info.mDurationS = param.duration / 1000f;
            // Every clip gets transition type 0.
            info.mTransitionType = 0;

            infos.add(info);
        }

        Logger.debug("getSourceInfoList " + infos.toString());

        return infos;
    }

    /**
     * Builds the transcoding parameters for the clip-list render from the session's filter, canvas
     * and split-screen data, plus the translate and animation lists already held by mVeBuilder.
     */
    private TranscodingEffectParam canvasParam(RecordSession mSession) {

        TranscodingEffectParam effectParam = new TranscodingEffectParam();

        SVFilterDataEntity filterDataEntity = mSession.getFilterData();
        // Unlike buildProcess, the filter is copied whenever filter data exists, whatever the
        // origin.
        if (null != filterDataEntity) {
            effectParam.filterStyle = filterDataEntity.getModel();
            effectParam.filterStrength = filterDataEntity.getAndroid_strength();
        }

        VideoCanvasEntity canvasBgEntity = mSession.getCanvasEntity();
        effectParam.translateParamNodeList = mVeBuilder.getTranslateList();

        if (canvasBgEntity != null) {
            PictureParamNode param = new PictureParamNode();
            param.pictureEffectMode = canvasBgEntity.bgType;
            param.localPicPath = canvasBgEntity.imagePath;
            param.gaussParam = canvasBgEntity.gauss;
            // Background type 0 also gets an RGB value resolved from the resource id; other types
            // rely on the image path and gauss value.
            if (canvasBgEntity.bgType == 0) {
                param.RGB = ColorUtils.getRgb(canvasBgEntity.resId);
            }
            effectParam.pictureParamNode = param;
        }
        // 自动特效
        List<CurveAnimationParamNode> curveAnimationParamNodes = mVeBuilder.getCurveAnimationList();
        // This mirrors the precedence in buildProcess, but tests for emptiness instead of null: an
        // empty curve list lets the picture-dynamic list through.
        if (!ListUtils.isEmpty(curveAnimationParamNodes)) {
            effectParam.curveAnimationParamNodeList = curveAnimationParamNodes;
        } else {
            // 上屏特效
            List<PictureDynamicParamNode> pictureDynamicParamNodes = mVeBuilder.getPictureDynamicList();
            if (!ListUtils.isEmpty(pictureDynamicParamNodes)) {
                effectParam.pictureDynamicParamNodeList = pictureDynamicParamNodes;
            }
        }

        //视频分屏
        List<SplitScreenParamNode> splitParams =
                (List<SplitScreenParamNode>) mSession.getSplitScreenParamNode();
        // Split-screen nodes are attached only when the session list is non-empty.
        if (!ListUtils.isEmpty(splitParams)) {
            effectParam.splitScreenParamNodeList = splitParams;
        }
        return effectParam;
    }
}
