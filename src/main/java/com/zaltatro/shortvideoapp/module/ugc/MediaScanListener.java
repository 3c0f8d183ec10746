package com.zaltatro.shortvideoapp.module.ugc;

import java.util.List;

/**
 * The local media list a page shows was loaded.
 */
public interface MediaScanListener<T> extends OnUgcMediaScanListener<T> {

    void onMediaLoaded(List<T> items, boolean hasStoragePermissions);

    @Override
    default void onScanFinished(List<T> items, boolean hasStoragePermissions) {
        onMediaLoaded(items, hasStoragePermissions);
    }
}
