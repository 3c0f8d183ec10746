package com.zaltatro.shortvideo.media.effect.lyric;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A lyric row drawn into one bitmap, with each word's pixel range (left..right) in it.
 */
public class LyricPositionRowInfo {

    public static class LyricPositionRowInfoInternal {
        public int left;
        public int right;
    }

    public Bitmap mBitmap = null;
    public List<LyricPositionRowInfoInternal> mLyricPositionRowInfoInternalList = null;
}
