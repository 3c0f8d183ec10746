package com.zaltatro.fanxing.modul.verifycode.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a passed verify-code page: the ticket the server checks with the next request.
 */
public class ThirdVerifyInfo implements Parcelable {
    public String ticket;

    public ThirdVerifyInfo(String ticket) {
        this.ticket = ticket;
    }

    protected ThirdVerifyInfo(Parcel in) {
        ticket = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ticket);
    }

    public static final Creator<ThirdVerifyInfo> CREATOR = new Creator<ThirdVerifyInfo>() {
        @Override
        public ThirdVerifyInfo createFromParcel(Parcel source) {
            return new ThirdVerifyInfo(source);
        }

        @Override
        public ThirdVerifyInfo[] newArray(int size) {
            return new ThirdVerifyInfo[size];
        }
    };
}
