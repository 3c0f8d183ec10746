/*
 * Declares no fields, so writeToParcel writes nothing and the Parcel constructor reads nothing.
 * When SvPointHomeEntity passes it through writeParcelable, only its class name is recorded, and
 * CREATOR rebuilds an empty instance from it.
 */
package com.zaltatro.shortvideoapp.module.points.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.entity.base.AreaInfo;

public class SvConsumeIntegralModule implements Parcelable, AreaInfo {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public SvConsumeIntegralModule() {
    }

    protected SvConsumeIntegralModule(Parcel in) {

    }

    public static final Parcelable.Creator<SvConsumeIntegralModule> CREATOR = new Parcelable.Creator<SvConsumeIntegralModule>() {
        @Override
        public SvConsumeIntegralModule createFromParcel(Parcel source) {
            return new SvConsumeIntegralModule(source);
        }

        @Override
        public SvConsumeIntegralModule[] newArray(int size) {
            return new SvConsumeIntegralModule[size];
        }
    };
}
