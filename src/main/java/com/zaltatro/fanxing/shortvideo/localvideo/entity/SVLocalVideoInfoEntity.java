package com.zaltatro.fanxing.shortvideo.localvideo.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video of the device's media store: id, file path, thumbnail uri, length in ms and size.
 * videoCheckType is the result of checking it for import (0 or 3 usable, else an error code).
 */
public class SVLocalVideoInfoEntity implements Parcelable, AreaInfo {

    public int videoId;
    public String videoPath;
    public String videoCover;
    public long videoDuration;
    public long videoSize;
    public int videoCheckType;

    public SVLocalVideoInfoEntity(int videoId, String videoPath, String videoCover, long videoDuration, long videoSize) {
        this.videoId = videoId;
        this.videoPath = videoPath;
        this.videoCover = videoCover;
        this.videoDuration = videoDuration;
        this.videoSize = videoSize;
    }

    protected SVLocalVideoInfoEntity(Parcel in) {
        videoId = in.readInt();
        videoPath = in.readString();
        videoCover = in.readString();
        videoDuration = in.readLong();
        videoSize = in.readLong();
        videoCheckType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoId);
        dest.writeString(videoPath);
        dest.writeString(videoCover);
        dest.writeLong(videoDuration);
        dest.writeLong(videoSize);
        dest.writeInt(videoCheckType);
    }

    public static final Creator<SVLocalVideoInfoEntity> CREATOR = new Creator<SVLocalVideoInfoEntity>() {
        @Override
        public SVLocalVideoInfoEntity createFromParcel(Parcel in) {
            return new SVLocalVideoInfoEntity(in);
        }

        @Override
        public SVLocalVideoInfoEntity[] newArray(int size) {
            return new SVLocalVideoInfoEntity[size];
        }
    };

    @Override
    public String toString() {
        return "SVLocalVideoInfoEntity{id=" + videoId + ", path='" + videoPath + "', duration=" + videoDuration
                + ", size=" + videoSize + "}";
    }
}
