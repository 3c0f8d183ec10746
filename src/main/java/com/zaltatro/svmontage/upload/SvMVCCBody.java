/*
 * A Parcelable value object with eight public fields: codec type, duration, file name, gif, hash,
 * height, song id and width. Its parcel layout follows the field declaration order.
 */
package com.zaltatro.svmontage.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.bean.protocol.AreaInfo;

public class SvMVCCBody implements Parcelable, AreaInfo {
    public String code_type;
    public int duration;
    public String filename;
    public String gif;
    public String hash;
    public int height;
    public String mixsongid;
    public int width;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order exactly. Here both follow
        // the declaration order, and reordering either side corrupts every later field.
        dest.writeString(this.code_type);
        dest.writeInt(this.duration);
        dest.writeString(this.filename);
        dest.writeString(this.gif);
        dest.writeString(this.hash);
        dest.writeInt(this.height);
        dest.writeString(this.mixsongid);
        dest.writeInt(this.width);
    }

    public SvMVCCBody() {
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them.
     */
    protected SvMVCCBody(Parcel in) {
        this.code_type = in.readString();
        this.duration = in.readInt();
        this.filename = in.readString();
        this.gif = in.readString();
        this.hash = in.readString();
        this.height = in.readInt();
        this.mixsongid = in.readString();
        this.width = in.readInt();
    }

    /**
     * Parcelable unmarshalling finds this public static CREATOR by name. newArray only allocates
     * an array of null entries of the given size.
     */
    public static final Parcelable.Creator<SvMVCCBody> CREATOR = new Parcelable.Creator<SvMVCCBody>() {
        @Override
        public SvMVCCBody createFromParcel(Parcel source) {
            return new SvMVCCBody(source);
        }

        @Override
        public SvMVCCBody[] newArray(int size) {
            return new SvMVCCBody[size];
        }
    };
}
