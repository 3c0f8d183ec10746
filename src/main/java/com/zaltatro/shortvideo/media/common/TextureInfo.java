package com.zaltatro.shortvideo.media.common;

/**
 * A GL texture loaded from a picture: its id (-1 while none), size and the rotation (degrees) the
 * picture must be shown with.
 */
public class TextureInfo {
    public int mTextureID = -1;
    public int mTextureWidth = 0;
    public int mTextureHeight = 0;
    public int mRotateAngle = 0;

    public TextureInfo() {
    }

    public void copyValueFrom(TextureInfo other) {
        if (other != null) {
            mTextureID = other.mTextureID;
            mTextureWidth = other.mTextureWidth;
            mTextureHeight = other.mTextureHeight;
            mRotateAngle = other.mRotateAngle;
        }
    }
}
