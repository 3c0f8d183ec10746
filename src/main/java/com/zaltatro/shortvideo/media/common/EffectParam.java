/*
 * Holds one effect's type, time span, index and reverb flag, and carries them across Android
 * Parcels and clones. The public constructor sets only type and span, so mIndex stays 0 and
 * isReverbMode false until their setters run. writeToParcel and the Parcel constructor must stay
 * field-for-field in step, because CREATOR rebuilds each instance through that constructor.
 * contains checks whether a position lies inside the span.
 */
package com.zaltatro.shortvideo.media.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * All fields are primitives, so clone() gives a fully independent copy. Parcel order is
 * mEffectType, mStartTime, mEndTime, mIndex, isReverbMode.
 */
public class EffectParam implements Parcelable, Cloneable {
    int mEffectType;
    int mStartTime;
    int mEndTime;
    int mIndex;
    boolean isReverbMode;

    /**
     * mIndex and isReverbMode are not parameters here and keep the Java defaults of 0 and false.
     */
    public EffectParam(int effectType, int startTime, int endTime) {
        this.mEffectType = effectType;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
    }

    public int getmIndex() {
        return mIndex;
    }

    public void setmIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public int getmEffectType() {
        return mEffectType;
    }

    public void setmEffectType(int mEffectType) {
        this.mEffectType = mEffectType;
    }

    public int getmStartTime() {
        return mStartTime;
    }

    public void setmStartTime(int mStartTime) {
        this.mStartTime = mStartTime;
    }

    public int getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(int mEndTime) {
        this.mEndTime = mEndTime;
    }

    public boolean isReverbMode() {
        return isReverbMode;
    }

    public void setReverbMode(boolean reverbMode) {
        isReverbMode = reverbMode;
    }

    @Override
    public String toString() {
        return "EffectParam{" +
                "mEffectType=" + mEffectType +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mIndex=" + mIndex +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mEffectType);
        dest.writeInt(this.mStartTime);
        dest.writeInt(this.mEndTime);
        dest.writeInt(this.mIndex);
        // The boolean goes out as one byte, 1 for true and 0 for false, which the reading side
        // turns back with a non-zero test.
        dest.writeByte(this.isReverbMode ? (byte) 1 : (byte) 0);
    }

    protected EffectParam(Parcel in) {
        this.mEffectType = in.readInt();
        this.mStartTime = in.readInt();
        this.mEndTime = in.readInt();
        this.mIndex = in.readInt();
        // Any non-zero byte reads as true, so only 0 gives false.
        this.isReverbMode = in.readByte() != 0;
    }

    /**
     * The Parcelable machinery looks up CREATOR to rebuild instances, and each one goes through
     * the protected Parcel constructor.
     */
    public static final Creator<EffectParam> CREATOR = new Creator<EffectParam>() {
        @Override
        public EffectParam createFromParcel(Parcel source) {
            return new EffectParam(source);
        }

        @Override
        public EffectParam[] newArray(int size) {
            return new EffectParam[size];
        }
    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        EffectParam effectParam = null;
        // super.clone() copies every field as it is, so no field needs to be set by hand here.
        effectParam = (EffectParam) super.clone();
        return effectParam;
    }

    public boolean contains(long posMs) {
        // Both ends count as inside, and the int fields widen to long for the comparison. For
        // example, with a span of 1000 to 2000, 1000 and 2000 return true and 2001 returns false.
        return posMs >= mStartTime && posMs <= mEndTime;
    }
}
