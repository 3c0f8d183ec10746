/*
 * A mutable holder for one picked image or video: a file-type flag, rotation, width and height,
 * coordinates, street and city, a timestamp and a flag for whether location data exists. It can
 * cross Android component boundaries either as a Parcel, through CREATOR, the Parcel constructor
 * and writeToParcel, or through Java serialization. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.location.model.AreaInfo;

import java.io.Serializable;

public class MaterialLocationInfo implements Parcelable, AreaInfo, Serializable {
    /**
     * Android uses this factory to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Parcelable.Creator<MaterialLocationInfo> CREATOR = new Parcelable.Creator<MaterialLocationInfo>() {
        @Override
        public MaterialLocationInfo createFromParcel(Parcel in) {
            return new MaterialLocationInfo(in);
        }

        @Override
        public MaterialLocationInfo[] newArray(int size) {
            return new MaterialLocationInfo[size];
        }
    };
    /**
     * 第一个字段用于区分地址信息为图片或视频用。
     */
    public int fileType;

    public int degree;
    /**
     * 图片或视频宽度
     */
    public int width;
    /**
     * 图片或视频高度
     */
    public int height;
    /**
     * 经度
     */
    public double longitudeValue = 0;
    /**
     * 纬度
     */
    public double latitudeValue = 0;
    public String streetName;
    /**
     * 城市
     */
    public String cityName;
    /**
     * 日期
     */
    public long date = 0;
    /**
     * Stays false for objects built with the no-argument constructor until a caller sets it.
     */
    public boolean hasLocationInfo;

    public MaterialLocationInfo() {
    }

    /**
     * Reads latitude before longitude, and the other fields in the same order writeToParcel writes
     * them. Any change to one order must be made in the other, or the fields after it are read as
     * the wrong values.
     */
    protected MaterialLocationInfo(Parcel in) {
        fileType = in.readInt();
        latitudeValue = in.readDouble();
        longitudeValue = in.readDouble();
        streetName = in.readString();
        cityName = in.readString();
        date = in.readLong();
        degree = in.readInt();
        width = in.readInt();
        height = in.readInt();
        // Any nonzero byte becomes true, matching the 1 or 0 written by writeToParcel.
        hasLocationInfo = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fileType);
        dest.writeDouble(latitudeValue);
        dest.writeDouble(longitudeValue);
        dest.writeString(streetName);
        dest.writeString(cityName);
        dest.writeLong(date);
        dest.writeInt(degree);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte(hasLocationInfo ? (byte) 1 : (byte) 0);
    }
}
