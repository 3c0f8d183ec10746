/*
 * Holds the editing state for one video-edit session and derives playback data from the clip list
 * kept in the RecordSession's BeatEntity. The constructor builds the feature menus for the given
 * editType, plus the canvas, transition and split-screen option lists. Most methods read or change
 * getPlayParams(), so setRecordSession must come before them. Transition and dynamic-picture nodes
 * are rebuilt from the clips unless editMode is set; in that case the kept lists are returned, and
 * clearTranslate writes the kept choices back onto the clips. pausePlayback recomputes clip timing
 * and then re-syncs beat length, transitions and split-screen nodes, in that order.
 */
package com.zaltatro.shortvideoapp.module.videoedit.provider;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.res.R;
import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.impl.LruMemoryCache;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.dynamicpic.PictureDynamicParamFactory;
import com.zaltatro.shortvideoapp.module.videoedit.dynamicpic.SvPictureDynamicParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.EditSourceInfo;
import com.zaltatro.shortvideoapp.module.videoedit.entity.RecommentCanvas;
import com.zaltatro.shortvideoapp.module.videoedit.entity.SvSplitScreenParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;
import com.zaltatro.shortvideoapp.module.videoedit.widget.FixRateEditPlayView;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Several interface methods read fields whose names differ from the method name: getBeatCount
 * returns selectedIndex, isPlaying returns loopVideo and getFilterIndex returns editType. When
 * tracing state, go by the field, not the method name.
 */
public class VideoEditDataProvider implements VideoEditView {
    /**
     * Shared by all instances. transitionDurationMs below repeats the literal 0.075 rather than
     * reading this field, so changing it at run time does not change that duration.
     */
    public static float transitionScale = 0.075f;
    /**
     * Stays -1 until updateBeatDuration stores the result of BeatUtils.trimPlayParams. While it is
     * negative, getTotalDuration returns -1.
     */
    private long maxBeatMs;

    /**
     * Clamped by removeTrack to a valid clip index; getCurrentPlayParam reads it through
     * getBeatCount.
     */
    private int selectedIndex;
    private long totalTime;


    /**
     * Index into canvasList and starts on the second built-in canvas. setRecommendedCanvases reads
     * canvasList at this index, so it has to stay inside the list.
     */
    private int canvasIndex;
    /**
     * When true, buildTranslateNodes and buildDynamicPicNodes hand back the kept lists instead of
     * rebuilding them from the clips, and getTranslateIndexOf reads the kept nodes.
     */
    private boolean editMode;
    private boolean loopVideo;
    /**
     * A non-empty value makes isMuted true, which switches getCurrentTime to the first source's
     * duration.
     */
    private String customPath;
    private boolean translateApplied;
    /**
     * Chooses the branch in clearTranslate: when true, every clip gets translateApplyAllType; when
     * false, each clip gets its own kept node's type.
     */
    private boolean translateApplyAll;
    private int translateApplyAllType;
    /**
     * True only when maxBeatMs > 0, so a result of 0 counts as no beat, even though
     * getTotalDuration still returns a value for it.
     */
    private boolean hasBeat;

    private List<VideoFunEntity> primaryFunList;
    private List<VideoFunEntity> secondaryFunList;
    /**
     * Kept transition nodes, one per gap between adjacent clips once syncTranslateNodes has filled
     * it. It is cleared and refilled but never replaced, so a reference returned by
     * getTranslateKeyframes stays live.
     */
    private List<TranslateParamNode> translateNodes;
    /**
     * Declared with a lower bound so it can take any PictureDynamicParamNode. Reads cast its
     * elements to SvPictureDynamicParamNode, so only that type may be stored here.
     */
    private List<? super PictureDynamicParamNode> dynamicPicNodes;

    private List<VideoCanvasEntity> canvasList;
    private List<VideoFunEntity> translateFunList;
    /**
     * Chooses the menus built in the constructor. A value of 3 also changes pausePlayback, the
     * flag passed to trimPlayParams, getVideoHeight and getRotation.
     */
    private int editType;
    private RecordSession recordSession;
    private int funIconSize;
    private int dividerWidth;
    private LruMemoryCache imageCache;
    private final int cacheSize;
    /**
     * Reused list that getSourcesFor clears and refills. getCurrentTime reads its first element,
     * so it reflects the most recent getSourcesFor call.
     */
    private List<SourceInfo> sourceInfos;
    /**
     * Only together with autoEffect does this make buildTranslateNodes give image clips no
     * transition.
     */
    private boolean enableAutoEffect;

    private boolean autoEffect;
    private boolean splitScreenMode;
    private boolean applyAll;
    private List<VideoFunEntity> splitScreenFunList;
    /**
     * Kept split-screen nodes. getSplitScreenParams returns this list only while splitScreenMode
     * is on and the list is non-empty.
     */
    private List<? super SplitScreenParamNode> splitScreenNodes;
    /**
     * Starts at -1; it is only stored and read back through removeSplitScreen and
     * getSplitScreenCount.
     */
    private int applySplitScreenType;
    private boolean autoEffectDialogShown;
    private List<Object> pendingList;


    public VideoEditDataProvider(int editType) {
        this.canvasIndex = 1;
        this.selectedIndex = 0;
        this.editMode = false;
        this.enableAutoEffect = false;
        this.autoEffect = false;
        this.totalTime = 0;
        this.maxBeatMs = -1;
        this.sourceInfos = new ArrayList<>();
        this.primaryFunList = new ArrayList<>();
        this.secondaryFunList = new ArrayList<>();
        this.canvasList = new ArrayList<>();
        this.translateFunList = new ArrayList<>();
        this.translateNodes = new ArrayList<>();
        this.dynamicPicNodes = new ArrayList<>();
        this.splitScreenMode = false;
        this.splitScreenFunList = new ArrayList<>();
        this.splitScreenNodes = new ArrayList<>();
        this.applySplitScreenType = -1;
        this.pendingList = new ArrayList<>();

        this.editType = editType;
        // Both sizes are converted from dp to pixels once, using the application context.
        this.funIconSize = ScreenUtils.dip2px(AppGlobal.getContext(), 25.0f);
        this.dividerWidth = ScreenUtils.dip2px(AppGlobal.getContext(), 6.0f);

        // Runtime.maxMemory can be Long.MAX_VALUE when no limit is set. The float-to-int cast then
        // saturates at Integer.MAX_VALUE instead of wrapping. With a 256 MB heap, 268435456 * 0.15
        // gives 40265318.
        long maxSize = Runtime.getRuntime().maxMemory();
        this.cacheSize = (int) (maxSize * 0.15f);
        this.imageCache = new LruMemoryCache(cacheSize);

        final VideoFunEntity singleFragEdit = new VideoFunEntity(R.drawable.dk_edit_icon_single_edit, "单段编辑",
                11);
        final VideoFunEntity music = new VideoFunEntity(R.drawable.dk_edit_icon_music, "配乐",
                12);
        final VideoFunEntity background = new VideoFunEntity(R.drawable.dk_edit_icon_background, "背景",
                13);
        VideoFunEntity translate = new VideoFunEntity(R.drawable.dk_edit_icon_duang_60x60, R.drawable.dk_edit_icon_duang_l_60x60, "DUANG",
                10);
        VideoFunEntity clip = new VideoFunEntity(R.drawable.dk_edit_sub_icon_jiequ, "截取",
                2);
        VideoFunEntity del = new VideoFunEntity(R.drawable.dk_edit_sub_icon_delete, "删除",
                6);

        VideoFunEntity slowMotions = new VideoFunEntity(R.drawable.dk_edit_sub_icon_transmission, "变速",
                16);
        VideoFunEntity replace = new VideoFunEntity(R.drawable.dk_edit_sub_icon_replace, "替换",
                5);
        VideoFunEntity scheduling = new VideoFunEntity(R.drawable.dk_edit_sub_icon_swap, "调序",
                4);
        VideoFunEntity splitScreen = new VideoFunEntity(R.drawable.dk_edit_sub_icon_canvas_split, "分屏",
                14);
        VideoFunEntity filter = new VideoFunEntity(R.drawable.dk_edit_sub_icon_lens, "滤镜",
                1);
        VideoFunEntity segment = new VideoFunEntity(R.drawable.dk_edit_sub_icon_qiege_60x60, "切割",
                9);
        // Entry with no icon (-1) and an empty label, placed between the two groups of the
        // secondary menu.
        VideoFunEntity divider = new VideoFunEntity(-1, "", 15);
        // Any editType other than 1, 2 or 3 leaves both menus empty. Type 2 gets no primary menu
        // at all.
        if (editType == 1) {
            primaryFunList.add(singleFragEdit);
            primaryFunList.add(music);
            primaryFunList.add(background);
            primaryFunList.add(translate);
            secondaryFunList.add(clip);
            secondaryFunList.add(del);
            secondaryFunList.add(divider);
            secondaryFunList.add(replace);
            secondaryFunList.add(scheduling);
            secondaryFunList.add(splitScreen);
            secondaryFunList.add(filter);
        } else if (editType == 2) {
            secondaryFunList.add(clip);
            secondaryFunList.add(replace);
        } else if (editType == 3) {
            primaryFunList.add(singleFragEdit);
            primaryFunList.add(music);
            primaryFunList.add(background);
            secondaryFunList.add(clip);
            secondaryFunList.add(del);
            secondaryFunList.add(divider);
            secondaryFunList.add(segment);
            secondaryFunList.add(scheduling);
            secondaryFunList.add(splitScreen);
            secondaryFunList.add(filter);
        }

        // The first two entries use image resources; the six after them use color resources. Their
        // ids ("11" to "18") are what setRecommendedCanvases matches against, and new canvases are
        // inserted at index 2, between the two groups.
        canvasList.add(new VideoCanvasEntity(1, 1, R.drawable.dk_edit_icon_zidingyi_50x66, "", 1f, "11"));
        canvasList.add(new VideoCanvasEntity(2, 2, R.drawable.dk_edit_icon_zidingyi_50x66, "", 1f, "12"));
        canvasList.add(new VideoCanvasEntity(4, 0, R.color.fx_c_FFE090, "", 0f, "13"));
        canvasList.add(new VideoCanvasEntity(4, 0, R.color.fx_c_9EE684, "", 0f, "14"));
        canvasList.add(new VideoCanvasEntity(4, 0, R.color.fx_c_FFA9A9, "", 0f, "15"));
        canvasList.add(new VideoCanvasEntity(4, 0, R.color.fx_c_C2A1FF, "", 0f, "16"));
        canvasList.add(new VideoCanvasEntity(4, 0, R.color.fx_c_484D97, "", 0f, "17"));
        canvasList.add(new VideoCanvasEntity(4, 0, R.color.fx_c_45535E, "", 0f, "18"));

        translateFunList.add(new VideoFunEntity(R.drawable.dk_edit_icon_none_60x60, R.drawable.dk_edit_icon_none_l_60x60, "无",
                -1));
        translateFunList
                .add(new VideoFunEntity(R.drawable.dk_edit_icon_xz_60x60, R.drawable.dk_edit_icon_xz_l_60x60, "转黑", 3));
        translateFunList.add(new VideoFunEntity(R.drawable.dk_edit_icon_sf_60x60, R.drawable.dk_edit_icon_sf_l_60x60, "缩小",
                5));
        translateFunList
                .add(new VideoFunEntity(R.drawable.dk_edit_icon_cc_60x60, R.drawable.dk_edit_icon_cc_l_60x60, "向右", 4));

        splitScreenFunList
                .add(new VideoFunEntity(R.drawable.dk_edit_icon_yuanchicun, R.drawable.dk_edit_icon_yuanchicun_l, "原尺寸", -1));
        splitScreenFunList.add(new VideoFunEntity(R.drawable.dk_edit_icon_dqby, R.drawable.dk_edit_icon_dqby_l, "铺满", 1));
        splitScreenFunList
                .add(new VideoFunEntity(R.drawable.dk_edit_icon_efp, R.drawable.dk_edit_icon_efp_l, "二分屏幕", 2));
        splitScreenFunList.add(new VideoFunEntity(R.drawable.dk_edit_icon_sfp, R.drawable.dk_edit_icon_sfp_l, "三分屏幕", 3));

    }


    /**
     * Evaluated in float as (0.075 + 0.1) * 1000, which truncates to 175 ms. getOffsetAt uses it
     * as the shift after a real transition.
     */
    public static int transitionDurationMs = (int) ((0.075f + 0.1f) * 1000);

    /**
     * Adds a fixed 250 to the given duration, e.g. 3000 becomes 3250.
     */
    public static long paddedTranslateDuration(long duration) {
        return duration + 250;
    }

    @Override
    public void setRecommendedCanvases(List<RecommentCanvas> recommendedCanvases) {
        // Remembers the current canvas id before inserting, so the selection can follow the same
        // canvas after its position shifts. For example, if canvasIndex is 4 (id "15") and two
        // recommended canvases are inserted at index 2, "15" moves to index 6 and the loop at the
        // end sets canvasIndex to 6.
        VideoCanvasEntity prev = canvasList.get(canvasIndex);
        String canvasId = prev.canvasId;
        List<VideoCanvasEntity> extend = new ArrayList<>();
        for (int i = 0; i < recommendedCanvases.size(); i++) {
            RecommentCanvas canvas = recommendedCanvases.get(i);
            boolean exist = false;
            for (VideoCanvasEntity entity : canvasList) {
                if (entity.canvasId != null && entity.canvasId.equals(canvas.id)) {
                    exist = true;
                    break;
                }
            }
            // A recommended canvas is added only if its id is not already in canvasList and its
            // file exists on disk; otherwise it is silently skipped.
            if (!exist && FileIoUtils.exists(canvas.targetPath)) {
                VideoCanvasEntity entity = new VideoCanvasEntity(3, 1, R.drawable.dk_edit_icon_zidingyi_50x66,
                        canvas.targetPath, 1f, canvas.id);
                if (!TextUtils.isEmpty(canvas.thumb)) {
                    entity.thumb = canvas.thumb;
                }
                extend.add(entity);
            }
        }
        // Requires at least two entries in canvasList, which the constructor's eight built-in
        // canvases provide.
        canvasList.addAll(2, extend);
        for (int i = 0; i < canvasList.size(); i++) {
            String id = canvasList.get(i).canvasId;
            if (!TextUtils.isEmpty(id) && id.equals(canvasId)) {
                canvasIndex = i;
            }
        }
    }

    @Override
    public void removeTrack(int deleteIndex) {
        // Only moves the selection; nothing is removed here (selectIndex does the removal). For
        // example, deleteIndex 5 with 3 clips gives 2. With an empty list, min gives -1 and max
        // then lifts it to 0.
        selectedIndex = Math.max(0, Math.min(deleteIndex, getPlayParams().size() - 1));
    }

    @Override
    public int getBeatCount() {
        return selectedIndex;
    }

    @Override
    public void seekTo(long totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public List<VideoFunEntity> getPrimaryFunList() {
        return primaryFunList;
    }

    @Override
    public List<VideoFunEntity> getFunEntityList() {
        return secondaryFunList;
    }

    @Override
    public List<VideoEditPlayParam> getPlayParams() {
        // Returns the session's own list, not a copy, so every change made here or by callers
        // edits session data directly. A RecordSession with a BeatEntity must already be set.
        return recordSession.getBeatEntity().mEditPlayParamList;
    }

    @Override
    public List<SourceInfo> getSourcesFor(FixRateEditPlayView mCurPlayerView) {
        // Clearing the shared list also empties any list returned by an earlier call.
        sourceInfos.clear();
        BeatEntity beatEntity = getRecordSession().getBeatEntity();
        // Template projects become one source, mediaType 2, whose duration comes from
        // setPictureTemplateParam. That call receives the template's config.json path and each
        // clip's mergePath.
        if (beatEntity.isTemplateType()) {
            List<String> imgFilePathList = new ArrayList<>();
            List<VideoEditPlayParam> editParams = getPlayParams();
            for (int i = 0; i < editParams.size(); i++) {
                VideoEditPlayParam curParam = editParams.get(i);
                imgFilePathList.add(curParam.mergePath);
            }
            SourceInfo dummy = new SourceInfo();
            dummy.meidaType = 2;
            dummy.mStartTimeS = 0;
            dummy.mDurationS = mCurPlayerView.getEditEffectWrapper()
                    .setPictureTemplateParam(beatEntity.res.localPath + "config.json",
                            imgFilePathList, mCurPlayerView);
            dummy.mTransitionDurationS = 0;
            sourceInfos.add(dummy);
        } else {
            // One EditSourceInfo per clip, with times converted from ms to seconds (startTime 1500
            // becomes 1.5). Image clips use mergePath; other clips use path.
            List<VideoEditPlayParam> editParams = getPlayParams();
            for (int i = 0; i < editParams.size(); i++) {
                VideoEditPlayParam curParam = editParams.get(i);
                EditSourceInfo info = new EditSourceInfo();
                info.meidaType = curParam.isImageType ? 1 : 0;
                info.sourceDuration = curParam.sourceDuration;
                info.mSourcePath = curParam.isImageType ? curParam.mergePath : curParam.path;
                info.mStartTimeS = curParam.startTime / 1000.0f;
                info.mDurationS = curParam.duration / 1000.0f;
                info.mTransitionType = 0;
                info.loopCount = curParam.loopCount;
                info.loopDurationMs = curParam.sourceDuration;
                sourceInfos.add(info);
            }
        }
        return sourceInfos;
    }

    @Override
    public List<VideoFunEntity> getTranslateFuns() {
        return translateFunList;
    }

    @Override
    public List<VideoFunEntity> getFunEntities() {
        return splitScreenFunList;
    }

    private float getAudioDurationSec() {
        // Probes the audio file with FfprobeApi and returns -1 when there is no audio, the file is
        // missing, or the probe returns null.
        if ((getAudio() != null) && (FileIoUtils.exists(getAudio().path))) {
            MediaInfo ffmediaInfo = FfprobeApi.getMediaInfo(getAudio().path);
            if (ffmediaInfo != null) {
                if (Logger.DEBUG) {
                    Logger.debug("VideoEditDataProvider", "audio_duration = " + ffmediaInfo.audio_duration);
                }
                return (float) ffmediaInfo.audio_duration;
            }
        }
        return -1f;
    }

    @Override
    public long getTotalDuration() {
        if (Logger.DEBUG) {
            Logger.debug("VideoEditDataProvider", "start = " + getSelectedIndex() + ",maxBeatMs = " + maxBeatMs);
        }
        if (maxBeatMs < 0) {
            return -1;
        }
        return getSelectedIndex() + maxBeatMs;
    }

    public void updateBeatDuration() {
        // Passes the clips, the probed audio length, and a flag that is true except for editType
        // 3. Runs again after every timing recompute in pausePlayback.
        maxBeatMs = BeatUtils.trimPlayParams(getPlayParams(), getAudioDurationSec(), editType != 3);
        hasBeat = maxBeatMs > 0;
    }

    @Override
    public int getTrackCount() {
        return getPlayParams().size();
    }

    @Override
    public VideoEditPlayParam getPlayParam(int item) {
        List<VideoEditPlayParam> params = getPlayParams();
        // Returns null for any index outside 0..size-1 instead of throwing.
        return item >= 0 && item <= params.size() - 1 ? params.get(item) : null;
    }

    @Override
    public void setTrackEnabled(int beat, boolean enabled) {
        List<VideoEditPlayParam> editPlayParameterList = getPlayParams();
        if (!ListUtils.isEmpty(editPlayParameterList)) {
            int end = editPlayParameterList.size() - 1;
            beat = Math.max(0, Math.min(beat, end));
            for (int i = 0; i < editPlayParameterList.size(); i++) {
                VideoEditPlayParam play = editPlayParameterList.get(i);
                if (i == beat) {
                    play.isSelect = enabled;
                } else {
                    play.isSelect = false;
                }
            }
        }
    }

    @Override
    public void selectIndex(int deleteIndex) {
        List<VideoEditPlayParam> playParams = getPlayParams();
        if (playParams != null && deleteIndex > -1 && deleteIndex < playParams.size()) {
            playParams.remove(deleteIndex);
        }
    }

    @Override
    public int getSelectedIndex() {
        int start = 0;
        if (getAudio() != null) {
            start = (int) (getAudio().getBeatStartOffset() * 1000);
        }
        return start;
    }

    @Override
    public int getCurrentPosition() {
        return (int) (getCurrentTime() + getSelectedIndex());
    }

    @Override
    public long getCurrentTime() {
        long duration = 0;
        if (isMuted() && !ListUtils.isEmpty(sourceInfos)) {
            SourceInfo first = sourceInfos.get(0);
            duration = (long) (first.mDurationS * 1000);
        } else {
            List<VideoEditPlayParam> params = getPlayParams();
            for (VideoEditPlayParam item : params) {
                duration += item.duration;
            }
        }
        return duration;
    }

    @Override
    public String formatTime(long totalTime) {
        // Converts ms to seconds and formats the value with one decimal place via
        // StringUtils.roundFloat.
        float s = totalTime / 1000f;
        return StringUtils.roundFloat(s, 1) + "s";
    }

    @Override
    public void pausePlayback() {
        if (editType == 3) {
            List<VideoEditPlayParam> list = getPlayParams();
            for (int index = 0; index < list.size(); index++) {
                VideoEditPlayParam param = list.get(index);
                param.itemIndex = index;
                if (param.sourceDuration > param.duration) {
                    if (param.startTime + param.duration > param.sourceDuration) {
                        param.startTime = param.sourceDuration - param.duration;
                    }
                } else {
                    param.startTime = 0;
                }
                BeatUtils.updatePlayParam(param);
                param.updateDynamicPicDuration(param.duration);
            }
        } else {
            // Other edit types take durations from the audio beats. Without audio the method
            // returns here, so the re-sync steps at the end do not run.
            BeatEntity mBeatEntity = recordSession.getBeatEntity();
            AudioEntity audio = mBeatEntity.audio;
            if (audio == null) {
                return;
            }
            List<VideoEditPlayParam> mEditPlayParams = getPlayParams();
            boolean isHome = mBeatEntity.isTemplateType();
            // Beats after the start offset, with the last argument set to 0 for template projects
            // and 1 otherwise. Despite its name, audioDuration below holds the same start offset,
            // and it is passed on to toDurations.
            List<Float> intervals = BeatUtils.getBeatsAfterOffset(audio, 1, audio.getBeatStartOffset(), isHome ? 0.0f : 1.0f);
            float audioDuration = mBeatEntity.audio.getBeatStartOffset();
            int count = mEditPlayParams.size();
            List<Float> beats = BeatUtils.toDurations(intervals, audioDuration, count);
            for (int index = 0; index < mEditPlayParams.size(); index++) {
                VideoEditPlayParam param = mEditPlayParams.get(index);
                param.itemIndex = index;
                // Each clip gets beats[i] * 1000 ms, e.g. 0.8 gives 800. It falls back to 3000
                // when no beat list exists or the list is too short for this clip.
                long duration = 3000;
                if (beats != null && beats.size() > index) {
                    duration = (long) (beats.get(index) * 1000);
                }
                if (param.sourceDuration > duration) {
                    if (param.startTime + duration > param.sourceDuration) {
                        param.startTime = param.sourceDuration - duration;
                    }
                } else {
                    param.startTime = 0;
                }
                param.duration = duration;
                BeatUtils.updatePlayParam(param);
                param.updateDynamicPicDuration(duration);
            }
        }
        // Must run after the durations are final, because the transition windows come from
        // getStartTimeOf and getEndTimeOf. While editMode is on, syncTranslateNodes leaves the
        // kept nodes as they are.
        updateBeatDuration();
        syncTranslateNodes();
        syncSplitScreenNodes();
    }

    @Override
    public long getStartTimeOf(int pos) {
        long total = 0;
        List<VideoEditPlayParam> list = getPlayParams();
        for (int i = 0; i < list.size(); i++) {
            VideoEditPlayParam item = list.get(i);
            if (i < pos) {
                total += item.duration;
            }
        }
        return total;
    }

    // Transition length between a track and the next, from the shorter of the two; -1 means no transition
    @Override
    public long getEndTimeOf(int pos) {
        // pos + 1 must be a valid index, so pos may go up to size - 2 at most. For example, with
        // durations 3000 and 1500 the shorter is 1500, which is above 1400, so the result is 700.
        // A value of 2000 or more gives 1000, 700 gives 400, and 400 gives -1.
        List<VideoEditPlayParam> list = getPlayParams();
        long pre = list.get(pos).duration;
        long next = list.get(pos + 1).duration;
        long durationMin = Math.min(pre, next);
        boolean smallDuration = durationMin < 2000;
        if (smallDuration) {
            boolean superSmall = durationMin >= 1000;
            if (superSmall) {
                if (durationMin > 1800) {
                    return 900;
                } else if (durationMin > 1600) {
                    return 800;
                } else if (durationMin > 1400) {
                    return 700;
                } else if (durationMin > 1200) {
                    return 600;
                }
                return 500;
            } else {
                boolean tooSmall = durationMin >= 500;
                if (tooSmall) {
                    return 400;
                } else {
                    return -1;
                }
            }
        }
        return 1000;
    }

    @Override
    public int getOffsetAt(int trackIndex, int videoWidth) {
        int xMove = videoWidth;
        if (trackIndex > 0) {
            List<TranslateParamNode> translateData = buildTranslateNodes();
            int prevTrack = trackIndex - 1;
            VideoEditPlayParam param = getPlayParam(trackIndex);
            if (prevTrack >= 0 && prevTrack < translateData.size()) {
                TranslateParamNode paramNode = translateData.get(prevTrack);
                if (paramNode.filterType != -1) {
                    xMove = transitionDurationMs;
                    if (xMove >= param.duration) {
                        xMove = 0;
                    }
                }
            }
        }
        return xMove;
    }

    @Override
    public AudioEntity getAudio() {
        return recordSession == null
                || recordSession.getBeatEntity() == null ? null : recordSession.getBeatEntity().audio;
    }

    @Override
    public BeatEntity.ConfBean getBeatConfig() {
        return recordSession.getBeatEntity().conf;
    }

    @Override
    public void setPlayParam(VideoEditPlayParam seg) {
        List<VideoEditPlayParam> params = getPlayParams();
        for (int i = 0; i < params.size(); i++) {
            VideoEditPlayParam param = params.get(i);
            if (param.itemIndex == seg.itemIndex) {
                param.update(seg);
                break;
            }
        }
    }

    @Override
    public int getFrameCount() {
        List<VideoEditPlayParam> playParams = getPlayParams();
        return playParams != null ? playParams.size() : 0;
    }

    @Override
    public void setFilter(SVFilterDataEntity entity) {
        recordSession.setFilterData(entity);
    }

    @Override
    public SVFilterDataEntity getFilter() {
        return recordSession.getFilterData();
    }

    @Override
    public VideoEditPlayParam getCurrentPlayParam() {
        int beatCount = getBeatCount();
        return getPlayParam(beatCount);
    }

    @Override
    public RecordSession getRecordSession() {
        return recordSession;
    }

    @Override
    public void setRecordSession(RecordSession recordSession) {
        this.recordSession = recordSession;
        if (!this.isReady()) {
            this.releasePlayer();
        }
        updateBeatDuration();
    }

    @Override
    public boolean isReady() {
        return SvHelperProvider.getHelpers().config.isEnabled();
    }

    @Override
    public void releasePlayer() {
        int volume = 0;
        boolean isUpload = recordSession.isUploadMode();
        if (isUpload) {
            volume = getAudio() == null ? 5 : 2;
        }
        recordSession.setVoiceTrackVolume(volume);
    }

    @Override
    public boolean isSeeking() {
        return hasBeat;
    }


    @Override
    public List<VideoCanvasEntity> getCanvases() {
        return canvasList;
    }


    @Override
    public void selectTrack(int track) {
        canvasIndex = track;
    }

    @Override
    public int getCanvasCount() {
        return canvasIndex;
    }

    @Override
    public void setCanvas(VideoCanvasEntity canvas) {
        // Looks the canvas up by equals; a canvas not in the list leaves the selection unchanged.
        int i = canvasList.indexOf(canvas);
        if (i != -1) {
            canvasIndex = i;
        }
    }

    @Override
    public LruMemoryCache getDisplayOptions() {
        return imageCache;
    }

    @Override
    public void setMuted(boolean muted) {
        loopVideo = muted;
    }

    @Override
    public boolean isPlaying() {
        return loopVideo;
    }

    @Override
    public void setTranslateIndex(int index) {
        translateApplyAllType = index;
    }

    @Override
    public int getTranslateCount() {
        return translateApplyAllType;
    }

    @Override
    public int getFilterIndex() {
        return editType;
    }

    @Override
    public boolean isMuted() {
        return !TextUtils.isEmpty(customPath);
    }

    @Override
    public String getVideoPath() {
        return customPath;
    }

    @Override
    public void setVideoPath(String path) {
        customPath = path;
    }

    @Override
    public String getAudioPath() {
        return getAudio() != null ? getAudio().hash : "";
    }


    @Override
    public List<TranslateParamNode> buildTranslateNodes() {
        List<TranslateParamNode> translateData;
        if (editMode) {
            translateData = translateNodes;
        } else {
            translateData = new ArrayList<>();
            final List<VideoEditPlayParam> playParams = getPlayParams();

            if (playParams.isEmpty()) {
                return translateData;
            }
            for (int i = 0; i < playParams.size() - 1; i++) {
                TranslateParamNode data = new TranslateParamNode();
                long currentTranslate = getStartTimeOf(i + 1);
                // 记录轨道过渡区域时间，若为负值，不做过渡
                long overlap = getEndTimeOf(i);
                data.startTime = (currentTranslate - overlap / 2L) * 1.0f / 1000;
                data.endTime = (overlap / 2L + currentTranslate) * 1.0f / 1000;
                // An overlap of -1 halves to 0 under integer division, so start and end both sit
                // on the cut, and the type is forced to -1.
                if (overlap == -1) {
                    data.filterType = -1;
                } else {
                    // Each node takes the type of the clip before the cut. Image clips get -1 only
                    // when both auto-effect flags are set.
                    if (enableAutoEffect && autoEffect) {
                        if (playParams.get(i).isImageType) {
                            data.filterType = -1;
                        } else {
                            data.filterType = playParams.get(i).transformType;
                        }
                    } else {
                        data.filterType = playParams.get(i).transformType;
                    }
                }
                translateData.add(data);
            }
        }
        return translateData;
    }

    @Override
    public void setTranslateEnabled(boolean enable) {
        translateApplyAll = enable;
    }

    @Override
    public boolean isTranslateEnabled() {
        return translateApplyAll;
    }

    @Override
    public void clearTranslate() {
        List<VideoEditPlayParam> beatList = getPlayParams();
        // In apply-all mode, every clip, including the last one (which has no gap after it), gets
        // the stored type, and the session records it.
        if (translateApplyAll) {
            for (int i = 0; i < beatList.size(); i++) {
                final VideoEditPlayParam beatparam = beatList.get(i);
                beatparam.transformType = translateApplyAllType;
                boolean dynamicPicArea = beatparam.isImageType && (beatparam.transformType == -1 && !autoEffect);
                applyDynamicPicNode(i, beatparam.mDynamicParamNode, dynamicPicArea);
            }
            recordSession.setTranslateApplyAllType(translateApplyAllType);
        } else {
            for (int i = 0; i < beatList.size(); i++) {
                final VideoEditPlayParam beatparam = beatList.get(i);
                // Clips beyond the kept nodes (normally only the last one) get -1, and the session
                // records -1.
                int newType = i < translateNodes.size() ? translateNodes.get(i).filterType : -1;
                boolean dynamicPicArea = beatparam.isImageType && (newType == -1 && !autoEffect);
                if (i < translateNodes.size()) {
                    TranslateParamNode currentNode = translateNodes.get(i);
                    beatparam.transformType = currentNode.filterType;
                    applyDynamicPicNode(i, beatparam.mDynamicParamNode, dynamicPicArea);
                } else {
                    beatparam.transformType = -1;
                }

                // The last clip has no transition node of its own. It takes the dynamic node at
                // index i, using the area flag computed for the clip before it. With only one clip
                // this branch never runs.
                if (i + 1 == beatList.size() - 1) {
                    VideoEditPlayParam lastparam = beatList.get(i + 1);
                    applyDynamicPicNode(i, lastparam.mDynamicParamNode, dynamicPicArea);
                }
            }
            recordSession.setTranslateApplyAllType(-1);
        }
    }

    @Override
    public void setSplitScreenParam(int index, SvSplitScreenParamNode param, boolean isApplyAll) {
        List<VideoEditPlayParam> beatList = getPlayParams();
        if (isApplyAll) {
            for (VideoEditPlayParam beatParam : beatList) {
                if (beatParam.mSplitScreenParamNode != null) {
                    beatParam.mSplitScreenParamNode.update(param);
                }
            }
        } else {
            if (index >= 0 && index < beatList.size()) {
                VideoEditPlayParam beatParam = beatList.get(index);
                if (beatParam.mSplitScreenParamNode != null) {
                    beatParam.mSplitScreenParamNode.update(param);
                }
            }
        }
    }

    /**
     * Refreshes the kept node at index in place before copying it, so the kept list and the clip
     * end up with the same type. An index past the kept list does nothing.
     */
    private void applyDynamicPicNode(int index, SvPictureDynamicParamNode source, boolean isDynamicPicArea) {
        int dynDataSize = dynamicPicNodes.size();
        if (index < dynDataSize) {
            SvPictureDynamicParamNode targetParamNode = (SvPictureDynamicParamNode) dynamicPicNodes.get(index);
            //重置数据保持调用效果的类型跟随轨道调用的类型变化而变化
            PictureDynamicParamFactory.getInstance().refreshType(targetParamNode, isDynamicPicArea);
            if (source != null) {
                source.copyFrom(targetParamNode);
            }
        }
    }

    @Override
    public int getTranslateIndexOf(int index) {
        if (editMode) {
            if (index >= 0 && index < translateNodes.size()) {
                TranslateParamNode data = translateNodes.get(index);
                return data.filterType;
            }
        } else {
            List<VideoEditPlayParam> playParamslist = getPlayParams();
            if (index >= 0 && index < playParamslist.size()) {
                return playParamslist.get(index).transformType;
            }
        }
        return -1;
    }

    @Override
    public synchronized void setTranslateParams(List<TranslateParamNode> list) {
        if (list != null && translateNodes != list) {
            if (Logger.TRACE) {
                Logger.trace("setPreviewTranslateData step1: " + list.size());
            }
            translateNodes.clear();
            if (Logger.TRACE) {
                Logger.trace("setPreviewTranslateData step2: " + list.size());
            }
            translateNodes.addAll(list);
        }
    }

    /**
     * The transition nodes for the player, made from the clips' current settings (the kept list
     * while transitions are locked).
     */
    @Override
    public List<TranslateParamNode> getTranslateParams() {
        return buildTranslateNodes();
    }

    @Override
    public List<TranslateParamNode> getTranslateKeyframes() {
        return translateNodes;
    }

    /**
     * Copies the clip-derived nodes into the kept lists. In locked mode both builders return the
     * kept lists themselves and the setters skip them, so nothing changes while locked.
     */
    public void syncTranslateNodes() {
        List<TranslateParamNode> translateData = buildTranslateNodes();
        setTranslateParams(translateData);
        //添加动态镜头默认设置数据
        List<? extends PictureDynamicParamNode> dynamicData = buildDynamicPicNodes();
        setDynamicPicNodes(dynamicData);
    }

    @Override
    public void setTranslateLocked(boolean looping) {
        editMode = looping;
    }

    @Override
    public boolean isTranslateLooping() {
        return editMode;
    }

    @Override
    public void setTranslateVisible(boolean looping) {
        translateApplied = looping;
    }

    @Override
    public boolean isTranslateVisible() {
        return translateApplied;
    }

    @Override
    public synchronized void setTranslateRange(int position, int translate) {
        if (position >= 0 && position < translateNodes.size()) {
            TranslateParamNode translateParam = translateNodes.get(position);
            long padded = getStartTimeOf(position + 1);
            long overlap = getEndTimeOf(position);
            if (overlap == -1) {
                //短轨位置不做转场处理
                translateParam.filterType = -1;
            } else {
                translateParam.startTime = (padded * 1.0f - overlap / 2L) / 1000;
                translateParam.endTime = (padded * 1.0f + overlap / 2L) / 1000;
                translateParam.filterType = translate;
            }
        }
    }

    @Override
    public synchronized void removeTranslate(int translate) {
        for (int i = 0; i < translateNodes.size(); i++) {
            TranslateParamNode data = translateNodes.get(i);
            data.filterType = translate;
            long padded = getStartTimeOf(i + 1);
            // 记录轨道过渡区域时间，若为负值，不做过渡
            long overlap = getEndTimeOf(i);
            if (overlap == -1) {
                //短轨位置不做转场处理
                data.filterType = -1;
            } else {
                data.startTime = (padded * 1.0f - overlap / 2L) / 1000;
                data.endTime = (padded * 1.0f + overlap / 2L) / 1000;
            }
        }
    }

    @Override
    public void setDynamicPicNodes(List<? extends PictureDynamicParamNode> data) {
        if (data != null && dynamicPicNodes != data) {
            dynamicPicNodes.clear();
            dynamicPicNodes.addAll(data);
        }
    }

    @Override
    public List<PictureDynamicParamNode> getPreviewDynamicPicNodes() {
        int translateCount = translateNodes.size();
        int paramCount = dynamicPicNodes.size();
        final List<VideoEditPlayParam> playParams = getPlayParams();
        for (int i = 0; i < translateCount; i++) {
            int nextIndex = i + 1;
            VideoEditPlayParam beatParam = playParams.get(i);
            boolean isDynamicPicArea = beatParam.isImageType && (!autoEffect);
            if (i < paramCount) {
                SvPictureDynamicParamNode paramNode = (SvPictureDynamicParamNode) dynamicPicNodes.get(i);
                //重置数据保持调用效果的类型跟随轨道调用的类型变化而变化
                PictureDynamicParamFactory.getInstance().refreshType(paramNode, isDynamicPicArea);
                // With n clip nodes and n - 1 gaps, this fires on the last gap and refreshes the
                // final node with the same flag as the node before it.
                if (nextIndex == paramCount - 1) {
                    paramNode = (SvPictureDynamicParamNode) dynamicPicNodes.get(nextIndex);
                    //重置数据保持调用效果的类型跟随轨道调用的类型变化而变化
                    PictureDynamicParamFactory.getInstance().refreshType(paramNode, isDynamicPicArea);
                }
            }
        }
        Log.d("devtrace", "getPreviewDynamicPicData: " + JsonUtils2.toJson(dynamicPicNodes));
        return (List<PictureDynamicParamNode>) dynamicPicNodes;
    }

    @Override
    public List<? extends PictureDynamicParamNode> buildDynamicPicNodes() {
        List dynamicData;
        if (editMode) {
            dynamicData = dynamicPicNodes;
        } else {
            dynamicData = new ArrayList<SvPictureDynamicParamNode>();

            final List<VideoEditPlayParam> playParams = getPlayParams();

            if (playParams.isEmpty()) {
                return dynamicData;
            }

            for (VideoEditPlayParam beatparam : playParams) {

                if (beatparam.transformType != -1 || autoEffect) {
                    SvPictureDynamicParamNode data = new SvPictureDynamicParamNode(beatparam.mDynamicParamNode);
                    data.type = -1;
                    dynamicData.add(data);
                } else {
                    dynamicData.add(new SvPictureDynamicParamNode(beatparam.mDynamicParamNode));
                }
            }
        }
        return dynamicData;
    }


    @Override
    public List<CurveAnimationParamNode> getCurveAnimations() {
        List<CurveAnimationParamNode> animationData = new ArrayList<CurveAnimationParamNode>();
        final List<VideoEditPlayParam> playParams = getPlayParams();
        if (playParams.isEmpty()) {
            return animationData;
        }
        for (int i = 0; i < playParams.size(); i++) {
            VideoEditPlayParam beatparam = playParams.get(i);
            CurveAnimationParamNode data = new CurveAnimationParamNode();
            data.duration = beatparam.duration;
            if (beatparam.isImageType && beatparam.loopCount == 0) {
                data.isEnable = true;
            } else {
                data.isEnable = false;
            }
            animationData.add(data);
        }
        return animationData;

    }

    @Override
    public boolean isRepeating() {
        return autoEffect;
    }

    @Override
    public void setRepeating(boolean loop) {
        // Also tells the session, so the auto-effect state is held both here and in the
        // RecordSession.
        autoEffect = loop;
        recordSession.autoEffectAnim(loop);
    }

    @Override
    public void setPreviewing(boolean previewing) {
        autoEffectDialogShown = previewing;
    }

    @Override
    public boolean isPreviewing() {
        return autoEffectDialogShown;
    }

    @Override
    public boolean isSoundEnabled() {
        return enableAutoEffect;
    }

    @Override
    public void setSoundEnabled(boolean soundEnabled) {
        enableAutoEffect = soundEnabled;
    }

    @Override
    public int getPlayPosition() {
        int position = 0;
        List<VideoEditPlayParam> mEditPlayParams = getPlayParams();
        for (int i = 0; i < mEditPlayParams.size(); i++) {
            VideoEditPlayParam curParam = mEditPlayParams.get(i);
            if (curParam.isImageType) {
                position = Math.max(0, i - 1);
                break;
            }
        }
        return position;
    }


    @Override
    public List<? extends SplitScreenParamNode> getSplitScreenParams() {
        List splitScreenData;
        if (splitScreenMode && !splitScreenNodes.isEmpty()) {
            splitScreenData = splitScreenNodes;
        } else {
            splitScreenData = new ArrayList<SvSplitScreenParamNode>();

            final List<VideoEditPlayParam> playParams = getPlayParams();
            if (playParams.isEmpty()) {
                return splitScreenData;
            }
            for (VideoEditPlayParam beatparam : playParams) {
                splitScreenData.add(new SvSplitScreenParamNode(beatparam.mSplitScreenParamNode));
            }
        }
        return splitScreenData;
    }

    @Override
    public void setSplitScreenParams(List<? extends SplitScreenParamNode> data) {
        if (data != null && splitScreenNodes != data) {
            splitScreenNodes.clear();
            splitScreenNodes.addAll(data);
        }
    }

    @Override
    public void clearSplitScreen() {
        if (splitScreenNodes != null) {
            splitScreenNodes.clear();
        }
    }

    @Override
    public SplitScreenParamNode getSplitScreenParam(int index) {
        if (index >= 0 && index < splitScreenNodes.size()) {
            return (SplitScreenParamNode) splitScreenNodes.get(index);
        }
        return null;
    }

    public void syncSplitScreenNodes() {
        // Unlike syncTranslateNodes, this always rebuilds from the clips, even in split-screen
        // mode, so edits to the kept nodes are replaced by the clips' current state.
        List<SvSplitScreenParamNode> splitScreenData = new ArrayList<SvSplitScreenParamNode>();

        final List<VideoEditPlayParam> playParams = getPlayParams();
        if (!playParams.isEmpty()) {
            for (int i = 0; i < playParams.size(); i++) {
                VideoEditPlayParam beatparam = playParams.get(i);
                SvSplitScreenParamNode data = new SvSplitScreenParamNode(beatparam.mSplitScreenParamNode);
                splitScreenData.add(data);
            }
        }
        setSplitScreenParams(splitScreenData);
    }

    @Override
    public void updateSplitScreen(int index, int translate, boolean applyAll) {
        if (applyAll) {
            for (Object obj : splitScreenNodes) {
                SplitScreenParamNode splitScreenParamNode = (SplitScreenParamNode) obj;
                splitScreenParamNode.partCount = translate;
            }
        } else {
            if (index >= 0 && index < splitScreenNodes.size()) {
                SplitScreenParamNode splitScreenParamNode = (SplitScreenParamNode) splitScreenNodes.get(index);
                splitScreenParamNode.partCount = translate;
            }
        }
    }

    @Override
    public void setSplitScreenVisible(boolean looping) {
        splitScreenMode = looping;
    }

    @Override
    public void removeSplitScreen(int translate) {
        applySplitScreenType = translate;
    }

    @Override
    public int getSplitScreenCount() {
        return applySplitScreenType;
    }

    @Override
    public void setSplitScreenEnabled(boolean enable) {
        applyAll = enable;
    }

    @Override
    public boolean isSplitScreenEnabled() {
        return applyAll;
    }

    @Override
    public int getVideoWidth() {
        return toVoiceLevel(recordSession.getVoiceTrackVolume());
    }

    @Override
    public int getVideoHeight() {
        return getFilterIndex() == 3 ? 20 : getBeatConfig().max_media;
    }

    @Override
    public int getRotation() {
        // editType 3 gets a fixed 1; other types read min_media from the beat config.
        return editType == 3 ? 1 : getBeatConfig().min_media;
    }

    // Clamps the volume to 0..10 and shifts it to -5..5
    public static int toVoiceLevel(int levelPercentage) {
        if (levelPercentage > 10) {
            levelPercentage = 10;
        }
        if (levelPercentage < 0) {
            levelPercentage = 0;
        }
        // For example, 12 clamps to 10 and gives 5, -3 clamps to 0 and gives -5, and 2 gives -3.
        return levelPercentage - 5;
    }

    @Override
    public int getTrimStart() {
        int id = -1;
        List<VideoEditPlayParam> list = getPlayParams();
        for (int i = 0; i < list.size(); i++) {
            VideoEditPlayParam param = list.get(i);
            if (param != null && param.isSelect) {
                id = i;
                break;
            }
        }
        return id;
    }
}
