package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Opens the EXIF data of a picture file.
 */
final class ExifInterfaceCompat {

    private ExifInterfaceCompat() {
    }

    static ExifInterface newInstance(String filename) throws IOException {
        if (filename == null) {
            throw new NullPointerException("filename should not be null");
        }
        return new ExifInterface(filename);
    }
}
