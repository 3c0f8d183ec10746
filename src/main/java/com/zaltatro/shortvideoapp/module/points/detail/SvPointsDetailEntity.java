/*
 * One points detail record, moved between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor handle the same nine fields in the same order. The parcel carries no
 * field names, so any added or reordered field must change both methods.
 */
package com.zaltatro.shortvideoapp.module.points.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.data.entity.AreaInfo;

public class SvPointsDetailEntity implements AreaInfo, Parcelable {


    int id;
    /**
     * The points amount of the record. The direction comes from status, not from sign: the sample
     * data stores spends as positive numbers as well.
     */
    int integral;
    long kugouId;
    /**
     * 记录时间
     */
    long insertTime;
    long refId;
    /**
     * 状态 1 获取 2 使用
     */
    int status;
    int refType;

    /**
     * 积分有效期, 单位天
     */
    int expired_days;

    String detailDesc;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in the Parcel constructor one for one.
        dest.writeInt(this.id);
        dest.writeInt(this.integral);
        dest.writeLong(this.kugouId);
        dest.writeLong(this.insertTime);
        dest.writeLong(this.refId);
        dest.writeInt(this.status);
        dest.writeInt(this.refType);
        dest.writeInt(this.expired_days);
        dest.writeString(this.detailDesc);
    }

    public SvPointsDetailEntity() {
    }

    protected SvPointsDetailEntity(Parcel in) {
        this.id = in.readInt();
        this.integral = in.readInt();
        this.kugouId = in.readLong();
        this.insertTime = in.readLong();
        this.refId = in.readLong();
        this.status = in.readInt();
        this.refType = in.readInt();
        this.expired_days = in.readInt();
        this.detailDesc = in.readString();
    }

    /**
     * The factory Parcelable requires. newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<SvPointsDetailEntity> CREATOR = new Parcelable.Creator<SvPointsDetailEntity>() {
        @Override
        public SvPointsDetailEntity createFromParcel(Parcel source) {
            return new SvPointsDetailEntity(source);
        }

        @Override
        public SvPointsDetailEntity[] newArray(int size) {
            return new SvPointsDetailEntity[size];
        }
    };
}
