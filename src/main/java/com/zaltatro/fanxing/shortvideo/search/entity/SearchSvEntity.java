/*
 * Extends the opus model with hit positions. pos lists one PosInfo per matched field, and each
 * PosInfo lists PosEntity start and end ranges inside that field. Both nested types write their
 * fields to a Parcel and read them back through CREATOR in the same order, so the two paths must
 * be changed together.
 */
package com.zaltatro.fanxing.shortvideo.search.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

public class SearchSvEntity extends OpusInfo {

    //标识命中的所有字段
    public List<PosInfo> pos;

    /**
     * 标识命中的一个字段
     */
    public static class PosInfo implements Parcelable, AreaInfo {

        /**
         * Name of the matched field, under the spelling filed; it is the first value written to
         * and read from the parcel.
         */
        public String filed;
        public List<PosEntity> pos;

        protected PosInfo(Parcel in) {
            filed = in.readString();
            // Reads the list written by writeTypedList; a null list written there comes back as
            // null.
            pos = in.createTypedArrayList(PosEntity.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(filed);
            dest.writeTypedList(pos);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PosInfo> CREATOR = new Creator<PosInfo>() {
            @Override
            public PosInfo createFromParcel(Parcel in) {
                return new PosInfo(in);
            }

            @Override
            public PosInfo[] newArray(int size) {
                return new PosInfo[size];
            }
        };
    }

    /**
     * 标识命中一个字段的其中一处
     */
    public static class PosEntity implements Parcelable, AreaInfo {

        public int start;
        public int end;

        /**
         * Reads start then end, matching writeToParcel; swapping either call would swap the range.
         */
        protected PosEntity(Parcel in) {
            start = in.readInt();
            end = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(start);
            dest.writeInt(end);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PosEntity> CREATOR = new Creator<PosEntity>() {
            @Override
            public PosEntity createFromParcel(Parcel in) {
                return new PosEntity(in);
            }

            @Override
            public PosEntity[] newArray(int size) {
                return new PosEntity[size];
            }
        };
    }
}
