/*
 * Carries a user's total active points as a single int that goes through a Parcel. buildTest
 * returns an instance filled with a fixed sample total.
 */
package com.zaltatro.shortvideoapp.module.points.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.data.entity.AreaInfo;

public class SvUserIntegralModule implements Parcelable, AreaInfo {
    public int totalActiveIntegralCount;

    public SvUserIntegralModule() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalActiveIntegralCount);
    }

    /**
     * Reads back the one int that writeToParcel wrote, so the two methods must change together.
     */
    protected SvUserIntegralModule(Parcel in) {
        this.totalActiveIntegralCount = in.readInt();
    }

    public static final Creator<SvUserIntegralModule> CREATOR = new Creator<SvUserIntegralModule>() {
        @Override
        public SvUserIntegralModule createFromParcel(Parcel source) {
            return new SvUserIntegralModule(source);
        }

        @Override
        public SvUserIntegralModule[] newArray(int size) {
            return new SvUserIntegralModule[size];
        }
    };

    /**
     * Returns sample data for use without a server. The total is a fixed literal.
     */
    public static SvUserIntegralModule buildTest() {
        SvUserIntegralModule userIntegralModule = new SvUserIntegralModule();

        userIntegralModule.totalActiveIntegralCount = 64433;
        return userIntegralModule;
    }
}
