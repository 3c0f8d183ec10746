/*
 * Holds one body-shaping level and maps a 0–100 slider progress linearly onto [mMinValue,
 * mMaxValue] and back. build creates a param for ids 0 to 6, each with range -1 to 1, then sets
 * its value from the given progress; any other id yields null. updateValue stores the mapped value
 * via valueOf, and getProgress inverts that mapping with rounding, so a value written from a
 * progress reads back as the same progress.
 */
package com.zaltatro.shortvideoapp.module.record.beauty;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideo.common.model.entity.AreaInfo;

public class SvBeautyBodyParam implements AreaInfo {
    private static final String TAG = "SvBeautyBodyParam";
    public float mCurValue;
    public float mMaxValue;
    public float mMinValue;
    public String mDesc="";
    public int mId;

    public SvBeautyBodyParam(int id,float curValue, float minValue, float maxValue,String desc){
        mCurValue = curValue;
        mMaxValue = maxValue;
        mMinValue = minValue;
        mDesc = desc;
        mId = id;
    }

    /**
     * Every known id gets the same range, so only mDesc and mId differ. For example, build(3, 50)
     * gives range 2 and mCurValue -1 + 50*2/100 = 0. An id outside 0–6 falls to default and
     * returns null without calling updateValue.
     */
    public static SvBeautyBodyParam build(int id,int progress){
        SvBeautyBodyParam svParam =null;
        switch (id){
            case 0:
                svParam = new SvBeautyBodyParam(id,0,-1,1,"瘦肩");
                break;
            case 1:
                svParam = new SvBeautyBodyParam(id,0,-1,1,"瘦腰");
                break;
            case 2:
                svParam = new SvBeautyBodyParam(id,0,-1,1,"瘦腿");
                break;
            case 3:
                svParam = new SvBeautyBodyParam(id,0,-1,1,"长腿");
                break;
            case 4:
                svParam = new SvBeautyBodyParam(id,0,-1,1,"瘦身");
                break;
            case 5:
                svParam = new SvBeautyBodyParam(id,0,-1,1,"丰臀");
                break;
            case 6:
                svParam = new SvBeautyBodyParam(id,0,-1,1,"瘦头");
                break;
            default:
                break;
        }
        if(svParam != null){
            svParam.updateValue(progress);
        }
        return svParam;
    }

    public void updateValue(int progress){
        mCurValue = valueOf(progress);
        Logger.log(TAG, "updateValue: mCurValue="+mCurValue+",mDesc="+mDesc);
    }

    /**
     * Progress is clamped to 0..100 before mapping, so 150 gives mMaxValue and -5 gives mMinValue.
     * Because range is a float, progress * range is float arithmetic. With range -1..1 and
     * progress 75, the result is -1 + 150/100 = 0.5.
     */
    public float valueOf(int progress) {
        float range = mMaxValue - mMinValue;
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        float value = mMinValue + progress * range / 100;
        Logger.log(TAG, "updateValue: value="+value+",mDesc="+mDesc);
        return value;
    }

    public int getProgress(){
        // Inverse of valueOf, rounded to the nearest int. With range -1..1, 0.5 gives (1.5 / 2) *
        // 100 = 75, and 0 gives 50.
        int progress = Math.round((mCurValue - mMinValue) / (mMaxValue - mMinValue) * 100);
        Logger.log(TAG, "getProgress: " + progress);
        return progress;
    }
}
