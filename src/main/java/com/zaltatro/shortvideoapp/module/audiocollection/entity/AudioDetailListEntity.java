/*
 * Bundles one audio track with a list of videos as a Parcelable so the pair can be passed between
 * Android components. The Parcel constructor reads the two nested objects in the same order
 * writeToParcel writes them: audio first, then videos.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

public class AudioDetailListEntity implements Parcelable, AreaInfo {
    public AudioEntity audio;
    public AudioListEntity videos;

    /**
     * The read order must match writeToParcel exactly. Swapping either side would hand each field
     * the other's bytes.
     */
    protected AudioDetailListEntity(Parcel in) {
        audio = in.readParcelable(AudioEntity.class.getClassLoader());
        videos = in.readParcelable(AudioListEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(audio, flags);
        dest.writeParcelable(videos, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioDetailListEntity> CREATOR = new Creator<AudioDetailListEntity>() {
        @Override
        public AudioDetailListEntity createFromParcel(Parcel in) {
            return new AudioDetailListEntity(in);
        }

        @Override
        public AudioDetailListEntity[] newArray(int size) {
            return new AudioDetailListEntity[size];
        }
    };
}
