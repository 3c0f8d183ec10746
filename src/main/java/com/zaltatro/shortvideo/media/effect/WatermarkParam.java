package com.zaltatro.shortvideo.media.effect;

/**
 * Watermark filter parameters: the watermark folder and its id.
 */
public class WatermarkParam extends BaseParam {
    public String path = null;
    public String id = null;

    public void copyValueFrom(WatermarkParam from) {
        if (from == null) {
            return;
        }
        path = from.path;
        id = from.id;
    }

    @Override
    public String toString() {
        return "WatermarkParam{" + "path=" + path + ", " + "id=" + id + "}";
    }
}
