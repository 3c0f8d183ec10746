package com.zaltatro.shortvideo.common.imageloader.uil.cache.disc;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloaded image files kept on disk by URI.
 */
public interface DiskCache {

    File getDirectory();

    /**
     * The cached file of the URI, or null when none is cached.
     */
    File get(String imageUri);

    boolean save(String imageUri, InputStream imageStream) throws IOException;

    boolean save(String imageUri, Bitmap bitmap) throws IOException;

    boolean remove(String imageUri);

    void clear();

    void close();
}
