package com.zaltatro.shortvideo.common.base;

/**
 * Storage folders for saved templates and media.
 */
public final class StoragePaths {

    private StoragePaths() {
    }

    /** The app's folder; ends with a separator. */
    public static final String rootDir = AppPaths.baseDir;
}
