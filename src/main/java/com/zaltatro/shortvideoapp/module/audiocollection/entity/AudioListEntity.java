package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the videos made with one sound: {"hasNext":..,"list":[OpusInfo...]}.
 */
public class AudioListEntity implements Parcelable, AreaInfo {
    private boolean hasNext;
    private List<OpusInfo> list;

    public AudioListEntity() {
    }

    protected AudioListEntity(Parcel in) {
        hasNext = in.readByte() != 0;
        list = in.createTypedArrayList(OpusInfo.CREATOR);
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public List<OpusInfo> getList() {
        if (list == null) {
            list = new ArrayList<OpusInfo>();
        }
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(hasNext ? (byte) 1 : (byte) 0);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioListEntity> CREATOR = new Creator<AudioListEntity>() {
        @Override
        public AudioListEntity createFromParcel(Parcel in) {
            return new AudioListEntity(in);
        }

        @Override
        public AudioListEntity[] newArray(int size) {
            return new AudioListEntity[size];
        }
    };
}
