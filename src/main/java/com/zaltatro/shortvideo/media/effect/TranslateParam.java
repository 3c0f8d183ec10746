/*
 * Holds the list of timed transition windows that TranslateFilter scans on every frame. Each entry
 * gives a start and end time, compared against the frame time in seconds, and a filterType that
 * TranslateFilter acts on only in the range 0 to 5.
 */
package com.zaltatro.shortvideo.media.effect;

import java.util.ArrayList;
import java.util.List;

public class TranslateParam extends BaseParam {

    public List<TranslateInternalParam> mTranslateInternalParamList = null;

    public TranslateParam()
    {
        mTranslateInternalParamList = new ArrayList<TranslateInternalParam>();
    }


    /**
     * Deep-copies the source: the list is cleared first and then each entry is cloned, so a null
     * source or null list leaves this one empty.
     */
    public void copyValueFrom(TranslateParam srcParam)
    {
        mTranslateInternalParamList.clear();
        if(srcParam == null || srcParam.mTranslateInternalParamList == null)
        {
            return ;
        }
        // Entries keep their source order, which matters because TranslateFilter uses the first
        // window that matches.
        for(int i=0;i<srcParam.mTranslateInternalParamList.size();i++)
        {
            TranslateInternalParam node = srcParam.mTranslateInternalParamList.get(i);
            TranslateInternalParam translateInternalParam = new TranslateInternalParam();
            translateInternalParam.startTime = node.startTime;
            translateInternalParam.endTime = node.endTime;
            translateInternalParam.filterType = node.filterType;
            mTranslateInternalParamList.add(translateInternalParam);
        }
    }


    @Override
    public String toString()
    {
        StringBuilder paramStr = new StringBuilder();
        if(mTranslateInternalParamList != null)
        {
            int len = mTranslateInternalParamList.size();
            for(int i=0;i<len;i++)
            {
                TranslateInternalParam node = mTranslateInternalParamList.get(i);
                paramStr.append(" startTime=" +  node.startTime);
                paramStr.append(" endTime=" +  node.endTime);
                paramStr.append(" filterType= " + node.filterType);
            }
        }
        return paramStr.toString();
    }



    public static class TranslateInternalParam{
        public float startTime;
        public float endTime;
        public int filterType;
    }




}
