/*
 * Parcelable rule text with a success flag. The text is written as a string and the flag as one
 * byte.
 */
package com.zaltatro.shortvideoapp.module.points.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.entity.base.AreaInfo;

public class SvPointRuleEntity implements Parcelable, AreaInfo {

    /**
     * Non-null for new instances. A null string written to a parcel reads back as null.
     */
    public String ruleDesc = "";
    public boolean success;

    public SvPointRuleEntity() {
    }

    protected SvPointRuleEntity(Parcel in) {
        this.ruleDesc = in.readString();
        // Any non-zero byte reads back as true, matching the 1 or 0 written below.
        this.success = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ruleDesc);
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<SvPointRuleEntity> CREATOR = new Parcelable.Creator<SvPointRuleEntity>() {
        @Override
        public SvPointRuleEntity createFromParcel(Parcel source) {
            return new SvPointRuleEntity(source);
        }

        @Override
        public SvPointRuleEntity[] newArray(int size) {
            return new SvPointRuleEntity[size];
        }
    };
}
