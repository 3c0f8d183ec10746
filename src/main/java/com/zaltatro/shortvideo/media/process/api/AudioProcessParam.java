package com.zaltatro.shortvideo.media.process.api;

import com.zaltatro.shortvideo.media.common.EffectParam;

import java.util.List;

/**
 * Audio settings of an export (MediaProcess): the accompaniment (raw s16le PCM at sampleRate and
 * channels, or any audio file) mixed under the sources' own sound (the voice), each with a volume
 * step from -5 (silent) over 0 (unchanged) to 5 (double), sound effects, and whether the DJ
 * materials are mixed in.
 */
public class AudioProcessParam {
    public String accompanyPath = null;
    public boolean accompanyIsPcm = true;
    public int sampleRate = 44100;
    public int channels = 2;
    public int accompanyVolume = 0;
    public int voiceVolume = 0;
    public List<EffectParam> effectList = null;
    public boolean addDJAudio = false;
    /** DJ material tracks (AudioDJEntity) looped under the mix, starting djOffset ms into the song. */
    public String djMaterial1 = null;
    public String djMaterial2 = null;
    /** The song's description for the DJ mix (AudioDJEntity.getMusicMsg). */
    public String musicMessage = null;
    public int djOffset = 0;

    /** Gain factor of a volume step: -5 gives 0, 0 gives 1, 5 gives 2. */
    public static float volumeToGain(int volume) {
        int v = Math.max(-5, Math.min(5, volume));
        return (v + 5) / 5.0f;
    }

    @Override
    public String toString() {
        return "AudioProcessParam{accompany=" + accompanyPath + (accompanyIsPcm ? " (pcm " + sampleRate + "Hz x" + channels + ")" : "")
                + ", accompanyVolume=" + accompanyVolume + ", voiceVolume=" + voiceVolume + ", dj=" + addDJAudio + "}";
    }
}
