package com.zaltatro.shortvideoapp.module.process.builder;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.process.api.MediaProcessApi;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets up one export of a recorded video with its effects: the source and target files, the
 * output size, the video effects and the audio settings, then makes the MediaProcessApi that
 * runs it.
 */
public class MediaProcessBuilder {

    private Context context;
    private TranscodingEffectParam videoEffectParam;
    private AudioProcessParam audioParam;
    private boolean normalMode = true;
    private boolean applyEffect = true;
    private String sourcePath;
    private String targetPath;
    private int width;
    private int height;
    private String beatTemplatePath;
    private long videoDuration;
    private int origin;
    private int cameraFacing;
    private IProcessCallback callback;

    public MediaProcessBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public MediaProcessBuilder setVideoEffectParam(TranscodingEffectParam param) {
        this.videoEffectParam = param;
        return this;
    }

    public MediaProcessBuilder setAudioParam(AudioProcessParam param) {
        this.audioParam = param;
        return this;
    }

    /** False for beat videos, whose sources are already laid out to the beats. */
    public MediaProcessBuilder setNormalMode(boolean normalMode) {
        this.normalMode = normalMode;
        return this;
    }

    /** Whether the video effects are rendered; without them the source is only re-encoded. */
    public MediaProcessBuilder setApplyEffect(boolean applyEffect) {
        this.applyEffect = applyEffect;
        return this;
    }

    public MediaProcessBuilder setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
        return this;
    }

    public MediaProcessBuilder setTargetPath(String targetPath) {
        this.targetPath = targetPath;
        return this;
    }

    public MediaProcessBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public MediaProcessBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    /** Folder of the beat template's picture animation (it holds config.json). */
    public MediaProcessBuilder setBeatTemplatePath(String beatTemplatePath) {
        this.beatTemplatePath = beatTemplatePath;
        return this;
    }

    /** Length of the result in ms; 0 takes the source's length. */
    public MediaProcessBuilder setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
        return this;
    }

    public MediaProcessBuilder setOriginAndFacing(int origin, int cameraFacing) {
        this.origin = origin;
        this.cameraFacing = cameraFacing;
        return this;
    }

    public MediaProcessBuilder setCallback(IProcessCallback callback) {
        this.callback = callback;
        return this;
    }

    public boolean isNormalMode() {
        return normalMode;
    }

    public VideoProcessParam buildVideoParam() {
        VideoProcessParam param = new VideoProcessParam();
        param.targetVideoWidth = width;
        param.targetVideoHeight = height;
        param.totalVideoDurationMs = videoDuration;
        param.origin = origin;
        param.cameraFacing = cameraFacing;
        return param;
    }

    /**
     * The effects as they go to the export: none when effects are off, and the beat template's
     * animation when one is set.
     */
    public TranscodingEffectParam buildEffectParam() {
        TranscodingEffectParam param = applyEffect && videoEffectParam != null ? videoEffectParam : new TranscodingEffectParam();
        if (applyEffect && !TextUtils.isEmpty(beatTemplatePath)) {
            String dir = beatTemplatePath.endsWith(File.separator) ? beatTemplatePath : beatTemplatePath + File.separator;
            param.templateJsonfileParentPath = dir;
            param.templateJsonfilePath = dir + "config.json";
        }
        return param;
    }

    /**
     * Makes the export of the source file into the target file, ready to start.
     */
    public MediaProcessApi build() {
        List<SourceInfo> sources = new ArrayList<>();
        SourceInfo source = new SourceInfo();
        source.mSourcePath = sourcePath;
        source.meidaType = SourceInfo.TYPE_VIDEO;
        source.mStartTimeS = 0;
        source.mDurationS = videoDuration > 0 ? videoDuration / 1000f : 0;
        sources.add(source);
        MediaProcessApi api = context != null
                ? new MediaProcessApi(context, sources, targetPath)
                : new MediaProcessApi(true, sources, targetPath);
        api.setCallback(callback);
        api.init(buildEffectParam(), buildVideoParam(), audioParam);
        return api;
    }
}
