package com.zaltatro.shortvideoapp.module.process.builder;

import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the audio settings of an export (song, the two volumes, sound effects, DJ mix) into
 * an AudioProcessParam.
 */
public class AudioEffectBuilder {

    private boolean addDJAudio;
    private String audioPath;
    private int accompanyVolume;
    private int voiceVolume;
    private List<EffectParam> effectList;
    private String materialMessage1;
    private String materialMessage2;
    private String musicMessage;
    private int djOffset;

    public AudioEffectBuilder setAddDJAudio(boolean addDJAudio) {
        this.addDJAudio = addDJAudio;
        return this;
    }

    /** The song mixed under the video. */
    public AudioEffectBuilder setAudioPath(String audioPath) {
        this.audioPath = audioPath;
        return this;
    }

    public AudioEffectBuilder setAccompanyVolume(int accompanyVolume) {
        this.accompanyVolume = accompanyVolume;
        return this;
    }

    public AudioEffectBuilder setVoiceVolume(int voiceVolume) {
        this.voiceVolume = voiceVolume;
        return this;
    }

    public AudioEffectBuilder setEffectList(List<EffectParam> effectList) {
        this.effectList = effectList;
        return this;
    }

    public AudioEffectBuilder setMaterialMessage1(String message) {
        this.materialMessage1 = message;
        return this;
    }

    public AudioEffectBuilder setMaterialMessage2(String message) {
        this.materialMessage2 = message;
        return this;
    }

    public AudioEffectBuilder setMusicMessage(String message) {
        this.musicMessage = message;
        return this;
    }

    /** Where the DJ mix starts in the song, ms. */
    public AudioEffectBuilder setDJOffset(int offset) {
        this.djOffset = offset;
        return this;
    }

    public String getMaterialMessage1() {
        return materialMessage1;
    }

    public String getMaterialMessage2() {
        return materialMessage2;
    }

    public String getMusicMessage() {
        return musicMessage;
    }

    public int getDJOffset() {
        return djOffset;
    }

    /** True when DJ material was given, so the mix can be made. */
    public boolean hasDJMaterial() {
        return addDJAudio && materialMessage1 != null && musicMessage != null;
    }

    public AudioProcessParam build() {
        AudioProcessParam param = new AudioProcessParam();
        param.accompanyPath = audioPath;
        // A song file given by path is decoded by the export, not raw PCM.
        param.accompanyIsPcm = false;
        param.accompanyVolume = accompanyVolume;
        param.voiceVolume = voiceVolume;
        param.effectList = effectList == null ? null : new ArrayList<>(effectList);
        param.addDJAudio = addDJAudio;
        return param;
    }
}
