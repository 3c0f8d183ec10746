package com.zaltatro.shortvideo.media.api.effect;

/**
 * Background behind one source of an animated template: a picture or a plain colour (RGB 0..1).
 */
public class GifBackParamNode {
    public String imagePath = null;
    public float[] RGB = null;
    public int sourceIndex = -1;

    public void copyValueFrom(GifBackParamNode from) {
        if (from == null) {
            return;
        }
        imagePath = from.imagePath;
        RGB = from.RGB == null ? null : from.RGB.clone();
        sourceIndex = from.sourceIndex;
    }

    @Override
    public String toString() {
        return "GifBackParamNode{" + "imagePath=" + imagePath + ", " + "RGB=" + java.util.Arrays.toString(RGB) + ", " + "sourceIndex=" + sourceIndex + "}";
    }
}
