package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity;

/**
 * Where a photo taken from the picker is stored: public or app-private storage, and the file
 * provider authority that shares it with the camera app.
 */
public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
