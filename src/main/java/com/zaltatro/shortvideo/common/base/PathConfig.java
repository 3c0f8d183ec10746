package com.zaltatro.shortvideo.common.base;

import java.io.File;

/**
 * Folder of the recorder's prop (sticker) resources; without a trailing separator.
 */
public final class PathConfig {

    private PathConfig() {
    }

    public static final String baseDir = AppPaths.baseDir + "svdaoju";

    static {
        new File(baseDir).mkdirs();
    }
}
