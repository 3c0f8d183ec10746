/*
 * One group row for the earn-points adapter: a display name, a drawable resource id for its icon,
 * and its task list. The Parcel constructor reads the three fields in the same order writeToParcel
 * writes them.
 */
package com.zaltatro.shortvideoapp.module.points.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.entity.base.AreaInfo;

import java.util.List;

public class SvPointEarnEntity implements Parcelable, AreaInfo {
    public String mName;
    /**
     * Drawable resource id. EarnPointsAdapter clears the icon when this is 0 or less.
     */
    public int mLabelRes;
    public List<SvProduceIntegralModule.SvTaskList> mItems;

    public SvPointEarnEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.mName);
        dest.writeInt(this.mLabelRes);
        dest.writeTypedList(this.mItems);
    }

    protected SvPointEarnEntity(final Parcel in) {
        this.mName = in.readString();
        this.mLabelRes = in.readInt();
        // A null list written by writeTypedList reads back as null here.
        this.mItems = in.createTypedArrayList(SvProduceIntegralModule.SvTaskList.CREATOR);
    }

    public static final Creator<SvPointEarnEntity> CREATOR = new Creator<SvPointEarnEntity>() {
        @Override
        public SvPointEarnEntity createFromParcel(final Parcel source) {
            return new SvPointEarnEntity(source);
        }

        @Override
        public SvPointEarnEntity[] newArray(final int size) {
            return new SvPointEarnEntity[size];
        }
    };
}
