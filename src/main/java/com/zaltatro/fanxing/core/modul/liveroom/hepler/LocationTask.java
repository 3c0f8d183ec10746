/*
 * Holds the latest known location in a static field and defines the callback and parcelable value
 * type that location lookups report through. LocationInfo writes its five fields to a Parcel and
 * the CREATOR reads them back in the same order.
 */
package com.zaltatro.fanxing.core.modul.liveroom.hepler;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 定位任务
 */
public abstract class LocationTask {
    /**
     * Shared by every caller in the process; it stays null until some code assigns a located
     * value.
     */
    public static LocationInfo currentLocation = null;

    /**
     * 定位回调
     */
    public interface LocationCallback {
        /**
         * 成功回调
         */
        void onLocated(LocationInfo location,int from);
        /**
         * Receives a resource id for the error message instead of a text string.
         */
        void onError(int msgResource);
    }

    public static class LocationInfo implements Parcelable {
        public double latitude;
        public double longitude;
        public String province;
        public String city;
        public String address;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in createFromParcel, because a Parcel
            // is read sequentially.
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            dest.writeString(province);
            dest.writeString(city);
            dest.writeString(address);
        }

        public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
            public LocationInfo createFromParcel(Parcel in) {
                LocationInfo info = new LocationInfo();
                info.latitude = in.readDouble();
                info.longitude = in.readDouble();
                info.province = in.readString();
                info.city = in.readString();
                info.address = in.readString();
                return info;
            }

            public LocationInfo[] newArray(int size) {
                return new LocationInfo[size];
            }
        };
    }
}
