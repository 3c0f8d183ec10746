/*
 * Top-level points home data bundling four modules: user points, check-in, earning tasks and
 * spending. Each module is parcelled with writeParcelable in a fixed order and read back with its
 * own class loader. buildTest fills three modules from their own buildTest methods, leaves the
 * consume module null, and logs the result as JSON when debug logging is on.
 */
package com.zaltatro.shortvideoapp.module.points.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.shortvideo.common.entity.base.AreaInfo;

public class SvPointHomeEntity implements Parcelable, AreaInfo {
    public SvUserIntegralModule userIntegralModule;
    public SvCheckInModule checkInModule;
    public SvProduceIntegralModule produceIntegralModule;
    public SvConsumeIntegralModule consumeIntegralModule;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records a null module as null, so readParcelable restores it as null.
        // The four modules must keep this order on both sides.
        dest.writeParcelable(this.userIntegralModule, flags);
        dest.writeParcelable(this.checkInModule, flags);
        dest.writeParcelable(this.produceIntegralModule, flags);
        dest.writeParcelable(this.consumeIntegralModule, flags);
    }

    public SvPointHomeEntity() {
    }

    protected SvPointHomeEntity(Parcel in) {
        this.userIntegralModule = in.readParcelable(SvUserIntegralModule.class.getClassLoader());
        this.checkInModule = in.readParcelable(SvCheckInModule.class.getClassLoader());
        this.produceIntegralModule = in.readParcelable(SvProduceIntegralModule.class.getClassLoader());
        this.consumeIntegralModule = in.readParcelable(SvConsumeIntegralModule.class.getClassLoader());
    }

    public static final Parcelable.Creator<SvPointHomeEntity> CREATOR = new Parcelable.Creator<SvPointHomeEntity>() {
        @Override
        public SvPointHomeEntity createFromParcel(Parcel source) {
            return new SvPointHomeEntity(source);
        }

        @Override
        public SvPointHomeEntity[] newArray(int size) {
            return new SvPointHomeEntity[size];
        }
    };


    /**
     * Sample data for the points home screen. consumeIntegralModule stays null.
     */
    public static SvPointHomeEntity buildTest() {
        SvPointHomeEntity homeEntity = new SvPointHomeEntity();
        homeEntity.userIntegralModule = SvUserIntegralModule.buildTest();
        homeEntity.checkInModule = SvCheckInModule.buildTest();
        homeEntity.produceIntegralModule = SvProduceIntegralModule.buildTest();
        // The JSON is built only when debug logging is on, so it costs nothing otherwise.
        if(Logger.isDebug){
            Logger.debug("buildTest: " + JsonUtils2.toJson(homeEntity));
        }
        return homeEntity;
    }

}
