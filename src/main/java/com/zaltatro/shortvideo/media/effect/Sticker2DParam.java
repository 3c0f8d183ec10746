package com.zaltatro.shortvideo.media.effect;

/**
 * 2D sticker filter parameters: the sticker description file and its folder.
 */
public class Sticker2DParam extends BaseParam {
    public String jsonPath = null;
    public String jsonParentPath = null;

    public void copyValueFrom(Sticker2DParam from) {
        if (from == null) {
            return;
        }
        jsonPath = from.jsonPath;
        jsonParentPath = from.jsonParentPath;
    }

    @Override
    public String toString() {
        return "Sticker2DParam{" + "jsonPath=" + jsonPath + ", " + "jsonParentPath=" + jsonParentPath + "}";
    }
}
