package com.zaltatro.shortvideo.media.utils;

/**
 * Pixel format conversions of the recorder (BT.601, video range), in Java. I420 is planar Y, U,
 * V (U and V at quarter size); NV21 is Y then interleaved V,U; "ARGB" follows the libyuv naming,
 * i.e. bytes B, G, R, A in memory; RGBA is bytes R, G, B, A (as read by glReadPixels).
 */
public class YuvUtils {

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** NV21 (width x height) to I420. */
    public static void nv21ToI420(byte[] src, byte[] dst, int width, int height) {
        int ySize = width * height;
        int uvWidth = width / 2;
        int uvHeight = height / 2;
        System.arraycopy(src, 0, dst, 0, ySize);
        int uOffset = ySize;
        int vOffset = ySize + uvWidth * uvHeight;
        for (int j = 0; j < uvHeight; j++) {
            for (int i = 0; i < uvWidth; i++) {
                int srcIndex = ySize + j * width + i * 2;
                dst[vOffset + j * uvWidth + i] = src[srcIndex];
                dst[uOffset + j * uvWidth + i] = src[srcIndex + 1];
            }
        }
    }

    /** Rotates an I420 picture (width x height) clockwise by 90, 180 or 270 degrees. */
    public static void rotateI420(byte[] src, byte[] dst, int width, int height, int degree) {
        int ySize = width * height;
        int uvWidth = width / 2;
        int uvHeight = height / 2;
        int uvSize = uvWidth * uvHeight;
        rotatePlane(src, 0, dst, 0, width, height, degree);
        rotatePlane(src, ySize, dst, ySize, uvWidth, uvHeight, degree);
        rotatePlane(src, ySize + uvSize, dst, ySize + uvSize, uvWidth, uvHeight, degree);
    }

    private static void rotatePlane(byte[] src, int srcOffset, byte[] dst, int dstOffset, int width, int height, int degree) {
        switch (((degree % 360) + 360) % 360) {
            case 90:
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        dst[dstOffset + x * height + (height - 1 - y)] = src[srcOffset + y * width + x];
                    }
                }
                break;
            case 180:
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        dst[dstOffset + (height - 1 - y) * width + (width - 1 - x)] = src[srcOffset + y * width + x];
                    }
                }
                break;
            case 270:
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        dst[dstOffset + (width - 1 - x) * height + y] = src[srcOffset + y * width + x];
                    }
                }
                break;
            default:
                System.arraycopy(src, srcOffset, dst, dstOffset, width * height);
                break;
        }
    }

    /** I420 (srcWidth x srcHeight) to ARGB (B,G,R,A bytes) scaled to dstWidth x dstHeight (nearest pixel). */
    public static void i420TOARGBScale(byte[] src, byte[] dst, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        int ySize = srcWidth * srcHeight;
        int uvWidth = srcWidth / 2;
        int uOffset = ySize;
        int vOffset = ySize + uvWidth * (srcHeight / 2);
        for (int dy = 0; dy < dstHeight; dy++) {
            int sy = dy * srcHeight / dstHeight;
            for (int dx = 0; dx < dstWidth; dx++) {
                int sx = dx * srcWidth / dstWidth;
                int y = (src[sy * srcWidth + sx] & 0xff) - 16;
                int uvIndex = (sy / 2) * uvWidth + sx / 2;
                int u = (src[uOffset + uvIndex] & 0xff) - 128;
                int v = (src[vOffset + uvIndex] & 0xff) - 128;
                int c = 298 * (y < 0 ? 0 : y);
                int r = clamp((c + 409 * v + 128) >> 8);
                int g = clamp((c - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((c + 516 * u + 128) >> 8);
                int o = (dy * dstWidth + dx) * 4;
                dst[o] = (byte) b;
                dst[o + 1] = (byte) g;
                dst[o + 2] = (byte) r;
                dst[o + 3] = (byte) 0xff;
            }
        }
    }

    /** RGBA (width x height) to I420. */
    public static void rgbaToI420(byte[] src, byte[] dst, int width, int height) {
        int ySize = width * height;
        int uvWidth = width / 2;
        int uOffset = ySize;
        int vOffset = ySize + uvWidth * (height / 2);
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int o = (j * width + i) * 4;
                int r = src[o] & 0xff;
                int g = src[o + 1] & 0xff;
                int b = src[o + 2] & 0xff;
                dst[j * width + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0 && i / 2 < uvWidth) {
                    int uvIndex = (j / 2) * uvWidth + i / 2;
                    dst[uOffset + uvIndex] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    dst[vOffset + uvIndex] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }
}
