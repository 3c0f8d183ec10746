package com.zaltatro.shortvideo.media.utils;

import java.util.List;

/**
 * Description file of an animated template: frame rate of its sticker sequences, the sequences
 * and the background colours behind the sources.
 */
public class JsonRootBean {
    private int frameRate;
    private List<Stickers> stickers;
    private List<Rgb> rgb;

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public List<Stickers> getStickers() {
        return stickers;
    }

    public void setStickers(List<Stickers> stickers) {
        this.stickers = stickers;
    }

    public List<Rgb> getRgb() {
        return rgb;
    }

    public void setRgb(List<Rgb> rgb) {
        this.rgb = rgb;
    }
}
