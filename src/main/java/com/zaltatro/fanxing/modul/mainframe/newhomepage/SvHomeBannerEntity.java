/*
 * Home banner entity that adds no fields of its own, so its parcel format is exactly
 * SvSplashImageEntity's. writeToParcel defers to the parent, and CREATOR rebuilds instances
 * through the protected Parcel constructor, which reads in the same order.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;

public class SvHomeBannerEntity extends SvSplashImageEntity {
    @Override
    public int describeContents() {
        // Zero is the standard Parcelable value meaning the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected SvHomeBannerEntity(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SvHomeBannerEntity> CREATOR = new Parcelable.Creator<SvHomeBannerEntity>() {
        @Override
        public SvHomeBannerEntity createFromParcel(Parcel source) {
            return new SvHomeBannerEntity(source);
        }

        @Override
        public SvHomeBannerEntity[] newArray(int size) {
            return new SvHomeBannerEntity[size];
        }
    };
}
