package com.zaltatro.shortvideo.media.effect;

/**
 * Static lyric filter parameters: lyric file, offset (ms), drawing box and background size.
 */
public class LyricParam extends BaseParam {
    public String path = null;
    public int offsettime = 0;
    public int w = 0;
    public int h = 0;
    public int ox = 0;
    public int oy = 0;
    public int bgWidth = 0;
    public int bgHeight = 0;

    public void copyValueFrom(LyricParam from) {
        if (from == null) {
            return;
        }
        path = from.path;
        offsettime = from.offsettime;
        w = from.w;
        h = from.h;
        ox = from.ox;
        oy = from.oy;
        bgWidth = from.bgWidth;
        bgHeight = from.bgHeight;
    }

    @Override
    public String toString() {
        return "LyricParam{" + "path=" + path + ", " + "offsettime=" + offsettime + ", " + "w=" + w + ", " + "h=" + h + ", " + "ox=" + ox + ", " + "oy=" + oy + ", " + "bgWidth=" + bgWidth + ", " + "bgHeight=" + bgHeight + "}";
    }
}
