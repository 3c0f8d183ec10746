package com.zaltatro.shortvideoapp.module.upload.builder;

import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideoapp.module.process.builder.AudioEffectBuilder;

import java.util.List;

/**
 * The audio of an upload (accompaniment, volumes, sound effects, DJ material), under the names the
 * upload task uses; built into an AudioProcessParam by AudioEffectBuilder.
 */
public class AudioParamBuilder extends AudioEffectBuilder {

    @Override
    public AudioParamBuilder setAddDJAudio(boolean addDJAudio) {
        super.setAddDJAudio(addDJAudio);
        return this;
    }

    /** The accompaniment (PCM or audio file) mixed under the voice. */
    public AudioParamBuilder setAccompanyPath(String path) {
        setAudioPath(path);
        return this;
    }

    @Override
    public AudioParamBuilder setAccompanyVolume(int accompanyVolume) {
        super.setAccompanyVolume(accompanyVolume);
        return this;
    }

    @Override
    public AudioParamBuilder setVoiceVolume(int voiceVolume) {
        super.setVoiceVolume(voiceVolume);
        return this;
    }

    public AudioParamBuilder setAudioEffects(List<EffectParam> effects) {
        setEffectList(effects);
        return this;
    }

    public AudioParamBuilder setDJMaterial1(String message) {
        setMaterialMessage1(message);
        return this;
    }

    public AudioParamBuilder setDJMaterial2(String message) {
        setMaterialMessage2(message);
        return this;
    }

    @Override
    public AudioParamBuilder setMusicMessage(String message) {
        super.setMusicMessage(message);
        return this;
    }

    @Override
    public AudioParamBuilder setDJOffset(int offset) {
        super.setDJOffset(offset);
        return this;
    }
}
