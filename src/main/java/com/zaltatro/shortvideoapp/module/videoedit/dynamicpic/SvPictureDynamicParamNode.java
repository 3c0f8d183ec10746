/*
 * Extends the library's picture-dynamic node with two flags and makes it Parcelable. writeToParcel
 * writes the parent's fields and then randomType and dynamicPic as one byte each. The Parcel
 * constructor reads them back in that same order after the parent's constructor, so the writer and
 * the reader must change together.
 */
package com.zaltatro.shortvideoapp.module.videoedit.dynamicpic;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;

public class SvPictureDynamicParamNode extends PictureDynamicParamNode implements Parcelable {

    /**
     * 是动图时是否随机type 针对 type < 0 时有效
     */
    public boolean randomType;
    /**
     * 是否为真实动图
     */
    public boolean dynamicPic;

    public static final Creator<SvPictureDynamicParamNode> CREATOR = new Creator<SvPictureDynamicParamNode>() {
        @Override
        public SvPictureDynamicParamNode createFromParcel(Parcel source) {
            return new SvPictureDynamicParamNode(source);
        }

        @Override
        public SvPictureDynamicParamNode[] newArray(int size) {
            return new SvPictureDynamicParamNode[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(randomType ? (byte) 1 : (byte) 0);
        dest.writeByte(dynamicPic ? (byte) 1 : (byte) 0);
    }

    public SvPictureDynamicParamNode() {
    }

    /**
     * A null source leaves every field at its default.
     */
    public SvPictureDynamicParamNode(SvPictureDynamicParamNode node) {
        copyFrom(node);
    }

    /**
     * Copies type, speed, duration and both flags. Any other inherited fields keep their current
     * values, and a null source changes nothing.
     */
    public void copyFrom(SvPictureDynamicParamNode node) {
        if (node != null) {
            this.randomType = node.randomType;
            this.type = node.type;
            this.speed = node.speed;
            this.duration = node.duration;
            this.dynamicPic = node.dynamicPic;
        }
    }

    protected SvPictureDynamicParamNode(Parcel in) {
        super(in);
        // A nonzero byte reads as true, matching the 1 written for true.
        this.randomType = in.readByte() != 0;
        this.dynamicPic = in.readByte() != 0;
    }
}
