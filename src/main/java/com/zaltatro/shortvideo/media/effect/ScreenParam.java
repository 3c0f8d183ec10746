package com.zaltatro.shortvideo.media.effect;

/**
 * Parameters of the filter that draws the result to the screen: the view size.
 */
public class ScreenParam extends BaseParam {
    public int mSurfaceWidth = 0;
    public int mSurfaceHeight = 0;

    public void copyValueFrom(ScreenParam from) {
        if (from == null) {
            return;
        }
        mSurfaceWidth = from.mSurfaceWidth;
        mSurfaceHeight = from.mSurfaceHeight;
    }

    @Override
    public String toString() {
        return "ScreenParam{" + "mSurfaceWidth=" + mSurfaceWidth + ", " + "mSurfaceHeight=" + mSurfaceHeight + "}";
    }
}
