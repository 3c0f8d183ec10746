package com.zaltatro.shortvideoapp.module.player.entity;

import android.graphics.Bitmap;

/**
 * What a video screenshot is made from: the share link (drawn as a QR code) and the cover, with
 * whether the capture owns the cover bitmap and must recycle it.
 */
public class SVCaptureEntity {
    public String shareUrl;
    public Bitmap coverBitmap;
    public boolean shouldRecycleCover;
}
