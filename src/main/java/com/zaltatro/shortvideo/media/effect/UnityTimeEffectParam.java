/*
 * Holds the time windows for the time effect filter, each pairing a start and end timestamp with a
 * filter type index. copyValueFrom rebuilds the list entry by entry, so the filter keeps its own
 * objects separate from the caller's. toString flattens the windows into one line for logging.
 */
package com.zaltatro.shortvideo.media.effect;

import java.util.ArrayList;
import java.util.List;

public class UnityTimeEffectParam extends BaseParam {
    public List<UnityTimeEffectInternalParam> mUnityTimeEffectInternalParams = new ArrayList<UnityTimeEffectInternalParam>();

    public void copyValueFrom(UnityTimeEffectParam srcParam) {
        // The list is cleared first, so a null source or null list leaves it empty, and the filter
        // then matches no frame.
        mUnityTimeEffectInternalParams.clear();
        if(null == srcParam || null == srcParam.mUnityTimeEffectInternalParams){
            return;
        }

        for(int i=0;i<srcParam.mUnityTimeEffectInternalParams.size();i++){
            UnityTimeEffectInternalParam srcUnityTimeEffectInternalParam = srcParam.mUnityTimeEffectInternalParams.get(i);
            // A new object per entry means later edits to the source entries do not reach this
            // copy.
            UnityTimeEffectInternalParam destUnityTimeEffectInternalParam = new UnityTimeEffectInternalParam();
            destUnityTimeEffectInternalParam.startTime = srcUnityTimeEffectInternalParam.startTime;
            destUnityTimeEffectInternalParam.endTime = srcUnityTimeEffectInternalParam.endTime;
            destUnityTimeEffectInternalParam.filterType = srcUnityTimeEffectInternalParam.filterType;
            mUnityTimeEffectInternalParams.add(destUnityTimeEffectInternalParam);
        }
    }

    /**
     * One window. Its times are compared inclusively with the frame timestamp, and both set to -1
     * means the whole duration. filterType indexes the filter's table of six native filters.
     */
    public static class UnityTimeEffectInternalParam{
        public float startTime;
        public float endTime;
        public int   filterType;
    }

    @Override
    public String toString(){
        StringBuilder stringBuilder = new StringBuilder();
        // An empty list gives an empty string.
        if(null != mUnityTimeEffectInternalParams){
            for(int i=0;i<mUnityTimeEffectInternalParams.size();i++){
                UnityTimeEffectInternalParam unityTimeEffectInternalParam = mUnityTimeEffectInternalParams.get(i);
                stringBuilder.append(" startTime=" + unityTimeEffectInternalParam.startTime);
                stringBuilder.append(" endTime=" + unityTimeEffectInternalParam.endTime);
                stringBuilder.append(" filterType= " + unityTimeEffectInternalParam.filterType);
            }
        }
        return stringBuilder.toString();
    }
}
