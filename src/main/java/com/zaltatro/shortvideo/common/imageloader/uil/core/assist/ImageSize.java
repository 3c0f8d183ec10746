package com.zaltatro.shortvideo.common.imageloader.uil.core.assist;

/**
 * A width and height in pixels.
 */
public class ImageSize {

    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * This size scaled down by the sample factor (at least 1 pixel each way).
     */
    public ImageSize scaleDown(int sampleSize) {
        return new ImageSize(Math.max(1, width / sampleSize), Math.max(1, height / sampleSize));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
