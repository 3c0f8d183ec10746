/*
 * Holds the split-screen settings: the target surface size plus a list of per-source entries, each
 * with a strip count, an anchor point and a scale. copyValueFrom replaces this object's values
 * with a deep copy of another instance.
 */
package com.zaltatro.shortvideo.media.effect;

import java.util.ArrayList;
import java.util.List;

/**
 * Param of the split screen filter.
 */
public class SplitScreenParam extends BaseParam {
    public static class SplitScreenInternalParam {
        /**
         * The default -1 marks an unset entry, and the filter skips any entry whose count is not
         * positive.
         */
        public int partCount = -1;
        public int anchorPointX = 0;
        public int anchorPointY = 0;
        public float scale = 1.0f;
    }
    //OpenGL surface 宽
    public int mSurfaceWidth;
    //OpenGL surface 高
    public int mSurfaceHeight;
    public List<SplitScreenInternalParam> mSplitScreenInternalParamList = new ArrayList<>();

    /**
     * The list is cleared before the source list is checked for null, so a source with a null list
     * leaves this list empty and the surface size unchanged.
     */
    public void copyValueFrom(final SplitScreenParam param) {
        if (null == param) {
            return;
        }
        mSplitScreenInternalParamList.clear();
        if (param != null &&
            param.mSplitScreenInternalParamList != null) {
            mSurfaceWidth = param.mSurfaceWidth;
            mSurfaceHeight = param.mSurfaceHeight;
            for (int i = 0; i < param.mSplitScreenInternalParamList.size(); ++i) {
                SplitScreenInternalParam fromNode = param.mSplitScreenInternalParamList.get(i);
                SplitScreenInternalParam thisNode = new SplitScreenInternalParam();
                thisNode.partCount = fromNode.partCount;
                thisNode.anchorPointX = fromNode.anchorPointX;
                thisNode.anchorPointY = fromNode.anchorPointY;
                thisNode.scale = fromNode.scale;
                mSplitScreenInternalParamList.add(thisNode);
            }
        }

    }

}
