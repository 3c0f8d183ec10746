package com.zaltatro.shortvideoapp.module.ugc;

import java.util.List;

/**
 * A scan of the local media ended: the items found, and whether storage may be read.
 */
public interface OnUgcMediaScanListener<T> {
    void onScanFinished(List<T> items, boolean hasStoragePermissions);
}
