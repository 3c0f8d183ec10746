/*
 * Parcelable result of a check-in: two ints followed by two longs. The only declared constructor
 * reads from a Parcel, so code outside this package and its subclasses obtains instances through
 * CREATOR.
 */
package com.zaltatro.shortvideoapp.module.points.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.entity.base.AreaInfo;

public class SvCheckInResultEntity implements Parcelable, AreaInfo {
    public int continuousDays;
    public int currentDayRank;
    public long checkInDate;
    public long kugouId;


    protected SvCheckInResultEntity(Parcel in) {
        // The read order must match writeToParcel: both ints first, then both longs.
        continuousDays = in.readInt();
        currentDayRank = in.readInt();
        checkInDate = in.readLong();
        kugouId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(continuousDays);
        dest.writeInt(currentDayRank);
        dest.writeLong(checkInDate);
        dest.writeLong(kugouId);
    }

    public static final Parcelable.Creator<SvCheckInResultEntity> CREATOR = new Parcelable.Creator<SvCheckInResultEntity>() {
        @Override
        public SvCheckInResultEntity createFromParcel(Parcel source) {
            return new SvCheckInResultEntity(source);
        }

        @Override
        public SvCheckInResultEntity[] newArray(int size) {
            return new SvCheckInResultEntity[size];
        }
    };
}
