/*
 * Holds one beauty level with a type tag and maps a 0–100 progress linearly onto [mMinValue,
 * mMaxValue] and back, the same way the body param does. It is Parcelable, so it can be passed
 * through Android Parcels. CREATOR rebuilds it through the Parcel constructor, which must read
 * fields in exactly the order writeToParcel writes them.
 */
package com.zaltatro.shortvideoapp.module.record.beauty;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideo.common.model.entity.AreaInfo;

public class SvBeautyParam implements Parcelable ,AreaInfo {
    private static final String TAG = "SvBeautyParam";
    public String mType="";
    public float mCurValue;
    public float mMaxValue;
    public float mMinValue;
    public String mDesc="";
    public int mId;

    public static final Creator<SvBeautyParam> CREATOR = new Creator<SvBeautyParam>() {
        @Override
        public SvBeautyParam createFromParcel(Parcel in) {
            return new SvBeautyParam(in);
        }

        @Override
        public SvBeautyParam[] newArray(int size) {
            return new SvBeautyParam[size];
        }
    };

    /**
     * Leaves every number at 0 and both strings empty. mMinValue and mMaxValue must be set before
     * updateValue or getProgress give a meaningful result.
     */
    public SvBeautyParam() {
    }

    public SvBeautyParam(int id, float curValue, float minValue, float maxValue, String desc, String type) {
        mId = id;
        mCurValue = curValue;
        mMaxValue = maxValue;
        mMinValue = minValue;
        mDesc = desc;
        mType = type;
    }


    /**
     * The read order (id, type, current, max, min, desc) mirrors writeToParcel. Reordering either
     * side alone would shift every later field, so, for example, mMaxValue would be read into
     * mCurValue.
     */
    protected SvBeautyParam(Parcel in) {
        mId = in.readInt();
        mType = in.readString();
        mCurValue = in.readFloat();
        mMaxValue = in.readFloat();
        mMinValue = in.readFloat();
        mDesc = in.readString();
    }

    public void updateValue(int progress){
        float range = mMaxValue - mMinValue;
        if(progress < 0){
            progress = 0;
        }else if (progress > 100){
            progress = 100;
        }
        // Uses the clamped progress, so out-of-range input stops at the bounds. For example, min
        // 0, max 1 and progress 30 gives 0 + 30*1/100 = 0.3.
        mCurValue  = mMinValue + progress * range/100;
        Logger.log(TAG, "updateValue: mCurValue="+mCurValue+",mDesc="+mDesc);
    }

    public int getProgress(){
        // Reverses updateValue with rounding. With min 0 and max 1, a value of 0.3 gives
        // Math.round(30.0) = 30.
        int progress = Math.round((mCurValue - mMinValue) /(mMaxValue - mMinValue) * 100);
        Logger.log(TAG, "getProgress: " + progress);
        return progress;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mType);
        dest.writeFloat(mCurValue);
        dest.writeFloat(mMaxValue);
        dest.writeFloat(mMinValue);
        dest.writeString(mDesc);
    }
}
