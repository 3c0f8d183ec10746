package com.zaltatro.shortvideo.media.effect;

/**
 * Parameters of the NV21-to-texture filter: the size the frame is scaled to.
 */
public class NV21ToTextureParam extends BaseParam {
    public int mScaledTextureWidth = 0;
    public int mScaledTextureHeight = 0;

    public void copyValueFrom(NV21ToTextureParam from) {
        if (from == null) {
            return;
        }
        mScaledTextureWidth = from.mScaledTextureWidth;
        mScaledTextureHeight = from.mScaledTextureHeight;
    }

    @Override
    public String toString() {
        return "NV21ToTextureParam{" + "mScaledTextureWidth=" + mScaledTextureWidth + ", " + "mScaledTextureHeight=" + mScaledTextureHeight + "}";
    }
}
