/*
 * Holds the audio-collection page's current selection and its source codes, implementing
 * AudioCollectionCacheService with plain in-memory fields. The selected AudioEntity is kept by
 * reference, so setAudio must run before copyFrom, which writes into that object. getSourceType,
 * getPageType and getCollectionType all return the same from value, and getFromType falls back to
 * from while fromType is negative.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.model;

import android.text.TextUtils;

import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public class AudioSelectionState implements AudioCollectionCacheService {
    /**
     * 音频类型
     */
    private int audioType;
    private int listType;
    private AudioEntity audio;
    private int from;
    private int type;
    /**
     * -1 marks fromType as unset. A value of 0 or more passed to setFromType overrides from, and a
     * negative value restores the fallback.
     */
    private int fromType = -1;
    private int tab;

    @Override
    public AudioEntity getAudio() {
        return audio;
    }

    @Override
    public void setAudio(AudioEntity audio) {
        this.audio = audio;
    }

    @Override
    public void copyFrom(AudioEntity audioInfo) {
        // Throws NullPointerException if no entity was set or audioInfo is null. Fields are
        // overwritten in place, so every holder of the same AudioEntity sees the change.
        audio.audio_id = audioInfo.audio_id;
        audio.author_name = audioInfo.author_name;
        audio.audio_name = audioInfo.audio_name;
        audio.hash = audioInfo.hash;
        audio.cover = audioInfo.cover;
        audio.duration = audioInfo.duration;
        audio.start = audioInfo.start;
        audio.end = audioInfo.end;
        audio.user_audio_id = audioInfo.user_audio_id;
        audio.filename = audioInfo.filename;
        audio.nick_name = audioInfo.nick_name;
        audio.song_name = audioInfo.song_name;
        audio.img = audioInfo.img;
        audio.kugou_id = audioInfo.kugou_id;
        audio.use_users = audioInfo.use_users;
        audio.is_user_audio = audioInfo.is_user_audio;
        audio.audio_type = audioInfo.audio_type;

        audio.chords = audioInfo.chords;
        audio.dbeats = audioInfo.dbeats;
        audio.tonality = audioInfo.tonality;
        audio.path = audioInfo.path;

        audio.album_audio_id = audioInfo.album_audio_id;
        audio.hash = audioInfo.hash;

        // filenameHash is recomputed only for a non-empty filename; otherwise the target keeps
        // whatever hash it already had.
        if (!TextUtils.isEmpty(audioInfo.filename)) {
            String hash = Md5Utils.md5(audioInfo.filename);
            audio.filenameHash = hash;
        }
    }

    @Override
    public int getFrom() {
        return from;
    }

    @Override
    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public int getAudioType() {
        return audioType;
    }

    @Override
    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    @Override
    public int getListType() {
        return listType;
    }

    @Override
    public void setListType(int listType) {
        this.listType = listType;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public AudioEntity getAudioEntity() {
        return audio;
    }

    /** Where the page was opened from. */
    @Override
    public int getSourceType() {
        return from;
    }

    @Override
    public int getPageType() {
        return from;
    }

    @Override
    public int getCollectionType() {
        return from;
    }

    /** The list the player is opened from; the page's source until a list sets its own. */
    @Override
    public int getFromType() {
        // Example: fromType -1 and from 5 return 5; after setFromType(2) the result is 2.
        return fromType >= 0 ? fromType : from;
    }

    @Override
    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    @Override
    public int getTab() {
        return tab;
    }

    @Override
    public void setTab(int tab) {
        this.tab = tab;
    }
}
