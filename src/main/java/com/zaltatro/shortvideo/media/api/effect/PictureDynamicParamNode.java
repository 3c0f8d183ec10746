/*
 * Holds an animation type, speed and duration, with -1 meaning unset, and makes them Parcelable so
 * they can be passed through Android Parcels.
 */
package com.zaltatro.shortvideo.media.api.effect;

import android.os.Parcel;
import android.os.Parcelable;

public class PictureDynamicParamNode implements Parcelable{
	public int type=-1;
	public int speed=-1;
	public long duration=-1;
	
	public PictureDynamicParamNode(){
	}
	
	/**
	 * Reads the fields in the order writeToParcel writes them: int, int, long. Changing one order
	 * without the other corrupts the values.
	 */
	protected PictureDynamicParamNode(Parcel in) {
        this.type = in.readInt();
        this.speed = in.readInt();
        this.duration = in.readLong();
    }

    public static final Creator<PictureDynamicParamNode> CREATOR = new Creator<PictureDynamicParamNode>() {
        @Override
        public PictureDynamicParamNode createFromParcel(Parcel source) {
            return new PictureDynamicParamNode(source);
        }

        @Override
        public PictureDynamicParamNode[] newArray(int size) {
            return new PictureDynamicParamNode[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.speed);
        dest.writeLong(this.duration);
    }
}
