package com.zaltatro.shortvideo.media.api.effect;

/**
 * Canvas background of the edit: mode (-1 none), background picture, blur strength (0..1)
 * and plain colour (RGB 0..1).
 */
public class PictureParamNode {
    public int pictureEffectMode = -1;
    public String localPicPath = null;
    public float gaussParam = 0;
    public float[] RGB = null;

    public void copyValueFrom(PictureParamNode from) {
        if (from == null) {
            return;
        }
        pictureEffectMode = from.pictureEffectMode;
        localPicPath = from.localPicPath;
        gaussParam = from.gaussParam;
        RGB = from.RGB == null ? null : from.RGB.clone();
    }

    @Override
    public String toString() {
        return "PictureParamNode{" + "pictureEffectMode=" + pictureEffectMode + ", " + "localPicPath=" + localPicPath + ", " + "gaussParam=" + gaussParam + ", " + "RGB=" + java.util.Arrays.toString(RGB) + "}";
    }
}
