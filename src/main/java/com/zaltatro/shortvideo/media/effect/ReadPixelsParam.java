package com.zaltatro.shortvideo.media.effect;

/**
 * Parameters of the filter that reads the composed frame back: the output size.
 */
public class ReadPixelsParam extends BaseParam {
    public int mSurfaceWidth = 0;
    public int mSurfaceHeight = 0;

    public void copyValueFrom(ReadPixelsParam from) {
        if (from == null) {
            return;
        }
        mSurfaceWidth = from.mSurfaceWidth;
        mSurfaceHeight = from.mSurfaceHeight;
    }

    @Override
    public String toString() {
        return "ReadPixelsParam{" + "mSurfaceWidth=" + mSurfaceWidth + ", " + "mSurfaceHeight=" + mSurfaceHeight + "}";
    }
}
