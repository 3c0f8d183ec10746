/*
 * Carries a long video's author id, nick name and head image so it can go through a Parcel; the
 * three fields are written and read back in the same order.
 */
package com.zaltatro.svmontage.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * Function: 封装长视频作者数据
 */
public class BunchAuthorInfo implements Parcelable, AreaInfo {
    public long kugouId;
    /**
     * Starts as empty text so a default author has a non-null name; reading from a Parcel can
     * still set it to null.
     */
    public String nickName = "";
    public String headImageIcon;

    public BunchAuthorInfo() {

    }

    protected BunchAuthorInfo(Parcel in) {
        kugouId = in.readLong();
        nickName = in.readString();
        headImageIcon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(kugouId);
        dest.writeString(nickName);
        dest.writeString(headImageIcon);
    }

    public static final Creator<BunchAuthorInfo> CREATOR = new Creator<BunchAuthorInfo>() {
        @Override
        public BunchAuthorInfo createFromParcel(Parcel in) {
            return new BunchAuthorInfo(in);
        }

        @Override
        public BunchAuthorInfo[] newArray(int size) {
            return new BunchAuthorInfo[size];
        }
    };
}
