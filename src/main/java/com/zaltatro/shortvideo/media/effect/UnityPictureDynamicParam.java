/*
 * Holds one dynamic effect setting per source clip, which UnityPictureDynamicFilter reads using
 * the frame's source index as the list position. Each entry gives a type, a speed and a duration
 * in milliseconds. copyValueFrom replaces the whole list with copies of a source's entries.
 */
package com.zaltatro.shortvideo.media.effect;

import java.util.ArrayList;
import java.util.List;

public class UnityPictureDynamicParam extends BaseParam {
    public List<UnityPictureDynamicInternalParam> mUnityPictureDynamicInternalParamList = null;

    public UnityPictureDynamicParam()
    {
        mUnityPictureDynamicInternalParamList = new ArrayList<UnityPictureDynamicInternalParam>();
    }


    public void copyValueFrom(UnityPictureDynamicParam srcParam)
    {
        // When the source shares this very list, as in a copy from itself, returning here keeps
        // clear() from emptying the source before it is read.
        if(srcParam != null && srcParam.mUnityPictureDynamicInternalParamList == mUnityPictureDynamicInternalParamList)
        {
            return ;
        }
        mUnityPictureDynamicInternalParamList.clear();
        // A null source or null list leaves this list empty.
        if(srcParam == null || srcParam.mUnityPictureDynamicInternalParamList == null)
        {
            return ;
        }
        // Entries are cloned in order, so each one stays at the source index the filter looks it
        // up by.
        for(int i=0;i<srcParam.mUnityPictureDynamicInternalParamList.size();i++)
        {
            UnityPictureDynamicInternalParam node = srcParam.mUnityPictureDynamicInternalParamList.get(i);
            UnityPictureDynamicInternalParam unityPictureDynamicInternalParam = new UnityPictureDynamicInternalParam();
            unityPictureDynamicInternalParam.type = node.type;
            unityPictureDynamicInternalParam.speed = node.speed;
            unityPictureDynamicInternalParam.duration = node.duration;
            mUnityPictureDynamicInternalParamList.add(unityPictureDynamicInternalParam);
        }
    }


    @Override
    public String toString()
    {
        StringBuilder paramStr = new StringBuilder();
        if(mUnityPictureDynamicInternalParamList != null)
        {
            int len = mUnityPictureDynamicInternalParamList.size();
            for(int i=0;i<len;i++)
            {
                UnityPictureDynamicInternalParam node = mUnityPictureDynamicInternalParamList.get(i);
                paramStr.append(" type=" +  node.type);
                paramStr.append(" speed=" +  node.speed);
                paramStr.append(" duration= " + node.duration);
            }
        }
        return paramStr.toString();
    }



    /**
     * The -1 defaults make an entry fail the filter's range checks until all three fields are set.
     */
    public static class UnityPictureDynamicInternalParam{
        public int type = -1;
        public int speed = -1;
        public long duration = -1;
    }




}
