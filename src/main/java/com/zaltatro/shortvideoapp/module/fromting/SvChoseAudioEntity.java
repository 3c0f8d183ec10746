/*
 * Bundles one audio record with its list of clip segments so the pair can travel through a Parcel.
 * writeToParcel writes the audio first and then the list, and the Parcel constructor reads them
 * back in that same order, which must be kept if fields are added.
 */
package com.zaltatro.shortvideoapp.module.fromting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.model.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;

import java.util.ArrayList;
import java.util.List;

public class SvChoseAudioEntity implements Parcelable, AreaInfo {

    /**
     * 音频信息
     */
    public AudioEntity mAudioEntity;
    /**
     * 音频片段列表
     */
    public List<AudioSegementEntity> mAudioSegements;

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mAudioEntity, flags);
        dest.writeList(this.mAudioSegements);
    }

    public SvChoseAudioEntity(AudioEntity audioEntity, List<AudioSegementEntity> list) {
        this.mAudioEntity = audioEntity;
        this.mAudioSegements = list;
    }

    protected SvChoseAudioEntity(Parcel in) {
        this.mAudioEntity = in.readParcelable(AudioEntity.class.getClassLoader());
        // A fresh list is created because readList adds into an existing list. Segments are
        // rebuilt with the segment class's class loader.
        this.mAudioSegements = new ArrayList<AudioSegementEntity>();
        in.readList(this.mAudioSegements, AudioSegementEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<SvChoseAudioEntity> CREATOR = new Parcelable.Creator<SvChoseAudioEntity>() {
        @Override
        public SvChoseAudioEntity createFromParcel(Parcel source) {
            return new SvChoseAudioEntity(source);
        }

        @Override
        public SvChoseAudioEntity[] newArray(int size) {
            return new SvChoseAudioEntity[size];
        }
    };
}
