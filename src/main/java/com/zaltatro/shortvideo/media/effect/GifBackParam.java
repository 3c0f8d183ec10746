/*
 * Settings for the background filter: a target surface size plus a list of per-source entries,
 * each holding an image path, an RGB colour and a source index. copyValueFrom replaces this
 * object's contents with a deep copy of another instance.
 */
package com.zaltatro.shortvideo.media.effect;

import java.util.ArrayList;
import java.util.List;

/**
 * 动图背景与纯色背景通用参数
 */
public class GifBackParam extends BaseParam {
    public int mSurfaceWidth;
    public int mSurfaceHeight;

    public List<GifBackInternalParam> mGifBackInternalParamList = new ArrayList<GifBackInternalParam>();

    public static class GifBackInternalParam {
        public String imagePath = null;
        public float[] RGB = null;
        public int sourceIndex = -1;
    }

    public void copyValueFrom(GifBackParam srcParam) {
        if (srcParam != null) {
            // The list is cleared before the source list is checked for null, so a source with a
            // null list leaves this one empty and keeps the old surface size.
            mGifBackInternalParamList.clear();

            if (srcParam != null && srcParam.mGifBackInternalParamList != null) {
                mSurfaceWidth = srcParam.mSurfaceWidth;
                mSurfaceHeight = srcParam.mSurfaceHeight;

                for (int i = 0; i < srcParam.mGifBackInternalParamList.size(); i++) {
                    GifBackInternalParam internalParam_src = srcParam.mGifBackInternalParamList.get(i);
                    GifBackInternalParam internalParam_tmp = new GifBackInternalParam();

                    internalParam_tmp.imagePath = internalParam_src.imagePath;

                    if (internalParam_src.RGB != null) {
                        // Each colour is copied into a fresh three-element array; a longer source
                        // array makes arraycopy throw, and a shorter one leaves the remaining
                        // components at 0.
                        internalParam_tmp.RGB = new float[3];
                        System.arraycopy(internalParam_src.RGB, 0, internalParam_tmp.RGB, 0, internalParam_src.RGB.length);
                    }

                    internalParam_tmp.sourceIndex = internalParam_src.sourceIndex;

                    mGifBackInternalParamList.add(internalParam_tmp);
                }
            }

        }
    }
}
