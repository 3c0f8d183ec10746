package com.zaltatro.shortvideo.media.effect.base;

/**
 * A texture passed to or from a native filter: GL texture id, or pixel data when data is set.
 */
public class TextureData {
    public int textureID = -1;
    public byte[] data = null;
    public int width = 0;
    public int height = 0;

    public void copyValueFrom(TextureData from) {
        if (from == null) {
            return;
        }
        textureID = from.textureID;
        data = from.data == null ? null : from.data.clone();
        width = from.width;
        height = from.height;
    }

    @Override
    public String toString() {
        return "TextureData{" + "textureID=" + textureID + ", " + "data=" + java.util.Arrays.toString(data) + ", " + "width=" + width + ", " + "height=" + height + "}";
    }
}
