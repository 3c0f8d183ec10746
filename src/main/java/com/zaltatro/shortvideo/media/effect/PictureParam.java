/*
 * Holds the background settings PictureFilter reads: effect mode, image path, blur value, solid
 * colour and output surface size. copyValueFrom copies another instance field by field, giving RGB
 * its own array.
 */
package com.zaltatro.shortvideo.media.effect;

/**
 * 背景特效参数
 */
public class PictureParam extends BaseParam
{
    // 特效模式
    public int pictureEffectMode = -1;
    // 背景图片路径
    public String localPicPath = null;
    // 模糊处理参数值
    public float gaussParam = 0.0f;
    // 纯色背景的RGB值，每分量0~1.0f
    public float[] RGB = null;

    /**
     * Canvas size for PictureFilter; a change makes it rebuild its framebuffers and blur filter.
     */
    public int mSurfaceWidth;
    public int mSurfaceHeight;

    public PictureParam()
    {
    }

    /**
     * A null argument is ignored. A null source RGB keeps the current array; otherwise RGB gets a
     * fresh three-element array, so the source must have at most three entries.
     */
    public void copyValueFrom(PictureParam picParam)
    {
        if (picParam != null)
        {
            pictureEffectMode = picParam.pictureEffectMode;
            localPicPath = picParam.localPicPath;
            gaussParam = picParam.gaussParam;
            if (picParam.RGB != null)
            {
                RGB = new float[3];
                System.arraycopy(picParam.RGB, 0, RGB, 0, picParam.RGB.length);
            }
            mSurfaceWidth = picParam.mSurfaceWidth;
            mSurfaceHeight = picParam.mSurfaceHeight;
        }
    }

    @Override
    public String toString()
    {
        StringBuilder paramStr = new StringBuilder();
        paramStr.append(" localPicPath=").append(localPicPath);
        paramStr.append(" gaussParam=").append(gaussParam);
        paramStr.append(" mSurfaceWidth=").append(mSurfaceWidth);
        paramStr.append(" mSurfaceHeight=").append(mSurfaceHeight);
        return paramStr.toString();
    }
}
