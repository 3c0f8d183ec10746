package com.zaltatro.shortvideoapp.module.upload.builder;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;

/**
 * The export of an upload (merged recording plus effects and audio into the file to upload),
 * under the names the upload task uses; builds the MediaProcessApi of
 * {@link com.zaltatro.shortvideoapp.module.process.builder.MediaProcessBuilder}.
 */
public class MediaProcessBuilder extends com.zaltatro.shortvideoapp.module.process.builder.MediaProcessBuilder {

    private boolean hardwareDecode = true;
    private boolean needAudio = true;

    public MediaProcessBuilder setEffectParam(TranscodingEffectParam param) {
        setVideoEffectParam(param);
        return this;
    }

    /** Whether the export may decode with the hardware decoder (export without effects when off). */
    public MediaProcessBuilder setHardwareDecode(boolean hardwareDecode) {
        this.hardwareDecode = hardwareDecode;
        setNormalMode(hardwareDecode);
        return this;
    }

    public boolean isHardwareDecode() {
        return hardwareDecode;
    }

    public MediaProcessBuilder setInputPath(String path) {
        setSourcePath(path);
        return this;
    }

    public MediaProcessBuilder setOutputPath(String path) {
        setTargetPath(path);
        return this;
    }

    /** Output length in ms; 0 keeps the length of the input. */
    public MediaProcessBuilder setDuration(long durationMs) {
        setVideoDuration(durationMs);
        return this;
    }

    /** Without audio the export keeps only the picture. */
    public MediaProcessBuilder setNeedAudio(boolean needAudio) {
        this.needAudio = needAudio;
        return this;
    }

    public boolean isNeedAudio() {
        return needAudio;
    }

    /** How the video was made (origin) and with which camera, for the export's report. */
    public MediaProcessBuilder setRecordInfo(int origin, int cameraFacing) {
        setOriginAndFacing(origin, cameraFacing);
        return this;
    }

    @Override
    public MediaProcessBuilder setAudioParam(AudioProcessParam param) {
        super.setAudioParam(param);
        return this;
    }

    @Override
    public MediaProcessBuilder setWidth(int width) {
        super.setWidth(width);
        return this;
    }

    @Override
    public MediaProcessBuilder setHeight(int height) {
        super.setHeight(height);
        return this;
    }

    @Override
    public MediaProcessBuilder setBeatTemplatePath(String path) {
        super.setBeatTemplatePath(path);
        return this;
    }

    @Override
    public MediaProcessBuilder setCallback(IProcessCallback callback) {
        super.setCallback(callback);
        return this;
    }
}
