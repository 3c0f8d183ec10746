package com.zaltatro.shortvideo.media.effect.lyric;

/**
 * Dynamic (animated) lyric filter parameters.
 */
public class DynamicLyricParam extends com.zaltatro.shortvideo.media.effect.BaseParam {
    /** Animation style (1 rise, 2 spread). */
    public int mLyricShowMode = 0;
    /** Offset added to the frame time before the lyric row is looked up, in ms. */
    public long mLyricOffsetPts = 0;
    public boolean mLyricIsShow = false;

    public void copyValueFrom(DynamicLyricParam from) {
        if (from == null) {
            return;
        }
        mLyricShowMode = from.mLyricShowMode;
        mLyricOffsetPts = from.mLyricOffsetPts;
        mLyricIsShow = from.mLyricIsShow;
    }

    @Override
    public String toString() {
        return "DynamicLyricParam{" + "mLyricShowMode=" + mLyricShowMode + ", " + "mLyricOffsetPts=" + mLyricOffsetPts + ", " + "mLyricIsShow=" + mLyricIsShow + "}";
    }
}
