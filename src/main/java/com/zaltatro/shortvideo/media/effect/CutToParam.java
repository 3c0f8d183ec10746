/*
 * Holds the transition intervals that CutToFilter scans on every frame. Each interval has a start
 * and end time in seconds and an effect type that is passed to the native filter, and
 * copyValueFrom gives each filter its own copy of the list.
 */
package com.zaltatro.shortvideo.media.effect;

import java.util.ArrayList;
import java.util.List;

public class CutToParam extends BaseParam {
    public static class CutToInternalParam {
        public float startTime;
        public float endTime;
        public int filterType;
    }
    /**
     * Package-private so CutToFilter can read it directly; it starts empty, so an unset param
     * matches no frame.
     */
    List<CutToInternalParam> mCutToInternalParams = new ArrayList<CutToInternalParam>();

    public void copyValueFrom(CutToParam fromParam) {
        // The list is cleared first, so a null source or a null list leaves this param empty
        // instead of keeping old entries. Each entry is copied into a new object.
        mCutToInternalParams.clear();
        if (fromParam != null && fromParam.mCutToInternalParams != null) {
            for (int i = 0; i < fromParam.mCutToInternalParams.size(); i++) {
                CutToInternalParam fromCutToInternalParam = fromParam.mCutToInternalParams.get(i);
                CutToInternalParam thisCutToInternalParam = new CutToInternalParam();
                thisCutToInternalParam.startTime = fromCutToInternalParam.startTime;
                thisCutToInternalParam.endTime = fromCutToInternalParam.endTime;
                thisCutToInternalParam.filterType = fromCutToInternalParam.filterType;
                mCutToInternalParams.add(thisCutToInternalParam);
            }
        }
    }

    @Override
    public String toString(){
        // Entries are appended without separators, and an empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (mCutToInternalParams != null) {
            for (int i = 0; i < mCutToInternalParams.size(); i++) {
                CutToInternalParam cutToInternalParam = mCutToInternalParams.get(i);

                sb.append(" startTime="+cutToInternalParam.startTime);
                sb.append(" endTime="+cutToInternalParam.endTime);
                sb.append(" filterType= "+cutToInternalParam.filterType);
            }
        }
        return sb.toString();
    }
}
