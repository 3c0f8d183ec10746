package com.zaltatro.shortvideo.media.effect;

/**
 * 3D sticker filter parameters: the sticker description file and its folder.
 */
public class Sticker3DParam extends BaseParam {
    public String jsonPath = null;
    public String jsonParentPath = null;

    public void copyValueFrom(Sticker3DParam from) {
        if (from == null) {
            return;
        }
        jsonPath = from.jsonPath;
        jsonParentPath = from.jsonParentPath;
    }

    @Override
    public String toString() {
        return "Sticker3DParam{" + "jsonPath=" + jsonPath + ", " + "jsonParentPath=" + jsonParentPath + "}";
    }
}
