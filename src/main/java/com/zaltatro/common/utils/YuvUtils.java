/*
 * Declares static native routines that convert NV21 frames to ARGB or I420 with scaling,
 * optionally rotating, and rotate ARGB buffers; this class loads no library itself, so one
 * providing these symbols must be loaded before any call.
 */
package com.zaltatro.common.utils;

public class YuvUtils {
    public static native void nv21ToARGBRotateScale(byte[] src, byte[] dst, int srcWidth, int srcHeight, int dstWidth, int dstHeight, int rotation);

    public static native void nv21ToARGBScale(byte[] src, byte[] dst, int srcWidth, int srcHeight, int dstWidth, int dstHeight);

    public static native void nv21ToI420Scale(byte[] src, byte[] dst, int srcWidth, int srcHeight, int dstWidth, int dstHeight);

    public static native void rotateARGB(byte[] src, byte[] dst, int width, int height, int rotation);
}
