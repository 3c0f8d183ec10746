package com.zaltatro.fanxing.splash.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * An operation image: the launch splash ad and, through its subclasses, the home and category
 * banners. Filled by Gson from the server's JSON; action_type and jumpJson tell where a click leads,
 * localFilePath is where the splash image was downloaded to.
 */
public class SvSplashImageEntity implements Parcelable, AreaInfo {
    public long id;
    public long action_id;
    public int action_type;
    public String title;
    public String img;
    public String action_url;
    public String jumpJson;
    /** Validity window in seconds since the epoch; 0 means open on that side. */
    public long start_time;
    public long end_time;
    public String localFilePath;

    public SvSplashImageEntity() {
    }

    protected SvSplashImageEntity(Parcel in) {
        id = in.readLong();
        action_id = in.readLong();
        action_type = in.readInt();
        title = in.readString();
        img = in.readString();
        action_url = in.readString();
        jumpJson = in.readString();
        start_time = in.readLong();
        end_time = in.readLong();
        localFilePath = in.readString();
    }

    /** True when the time in millis lies inside the validity window. */
    public boolean isValidAt(long timeMillis) {
        long seconds = timeMillis / 1000L;
        if (start_time > 0 && seconds < start_time) {
            return false;
        }
        return end_time <= 0 || seconds <= end_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(action_id);
        dest.writeInt(action_type);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeString(action_url);
        dest.writeString(jumpJson);
        dest.writeLong(start_time);
        dest.writeLong(end_time);
        dest.writeString(localFilePath);
    }

    public static final Creator<SvSplashImageEntity> CREATOR = new Creator<SvSplashImageEntity>() {
        @Override
        public SvSplashImageEntity createFromParcel(Parcel source) {
            return new SvSplashImageEntity(source);
        }

        @Override
        public SvSplashImageEntity[] newArray(int size) {
            return new SvSplashImageEntity[size];
        }
    };
}
