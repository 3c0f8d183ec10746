package com.zaltatro.shortvideo.media.effect;

/**
 * Logo (end mark) filter parameters: the logo folder and its id.
 */
public class LogoParam extends BaseParam {
    public String path = null;
    public String id = null;

    public void copyValueFrom(LogoParam from) {
        if (from == null) {
            return;
        }
        path = from.path;
        id = from.id;
    }

    @Override
    public String toString() {
        return "LogoParam{" + "path=" + path + ", " + "id=" + id + "}";
    }
}
