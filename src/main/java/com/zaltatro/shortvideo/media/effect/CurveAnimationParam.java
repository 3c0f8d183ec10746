/*
 * Holds an ordered list of entries, each a duration and an enable flag, which CurveAnimationFilter
 * reads by source index.
 */
package com.zaltatro.shortvideo.media.effect;

import java.util.ArrayList;
import java.util.List;

/**
 * 变速缩放模块滤镜参数
 */
public class CurveAnimationParam extends BaseParam {
    /**
     * Public and mutable; copyValueFrom replaces its contents rather than the list object.
     */
    public List<CurveAnimationInternalParam> mCurveAnimationInternalParamList = new ArrayList<CurveAnimationInternalParam>();

    /**
     * 内部类型
     */
    public static class CurveAnimationInternalParam {
        public long duration = -1;             // 变速缩放的时长
        public boolean isEnable = false;      // 是否使能连续变速帧渲染
    }

    /**
     * 复制动态缩放的参数
     *
     * @param from 输入的参数值
     */
    public void copyValueFrom(CurveAnimationParam from) {
        // Cleared first, so a null source or null list leaves this parameter empty, which the
        // filter treats as not set.
        mCurveAnimationInternalParamList.clear();
        if (from == null || from.mCurveAnimationInternalParamList == null) {
            return;
        }
        int len = from.mCurveAnimationInternalParamList.size();
        for (int i = 0; i < len; i++) {
            CurveAnimationInternalParam fromNode = from.mCurveAnimationInternalParamList.get(i);
            // Fresh nodes are created so later edits to the source entries do not reach this copy.
            CurveAnimationInternalParam toNode = new CurveAnimationInternalParam();
            toNode.duration = fromNode.duration;
            toNode.isEnable = fromNode.isEnable;
            mCurveAnimationInternalParamList.add(toNode);
        }
    }

    /**
     * 将需要的参数输出成string
     *
     * @return 返回string
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (mCurveAnimationInternalParamList != null) {
            for (int i = 0; i < mCurveAnimationInternalParamList.size(); i++) {
                CurveAnimationInternalParam node = mCurveAnimationInternalParamList.get(i);
                // Each entry appends text such as " duration= 400 isEnable= true".
                sb.append(" duration=" + " " + node.duration);
                sb.append(" isEnable= " + node.isEnable);
            }
        }
        return sb.toString();
    }
}
