package com.zaltatro.shortvideo.media.effect.base;

/**
 * Values a native filter is created with (MediaEffectAPI.createFilter): the texture size.
 */
public class FilterInitParam {
    public int nTextureWidth = 0;
    public int nTextureHeight = 0;

    public void copyValueFrom(FilterInitParam from) {
        if (from == null) {
            return;
        }
        nTextureWidth = from.nTextureWidth;
        nTextureHeight = from.nTextureHeight;
    }

    @Override
    public String toString() {
        return "FilterInitParam{" + "nTextureWidth=" + nTextureWidth + ", " + "nTextureHeight=" + nTextureHeight + "}";
    }
}
