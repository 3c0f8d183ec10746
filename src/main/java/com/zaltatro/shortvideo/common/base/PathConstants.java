package com.zaltatro.shortvideo.common.base;

import java.io.File;

/**
 * Folders of extracted audio and of prop resources; paths end with a separator.
 */
public final class PathConstants {

    private PathConstants() {
    }

    public static final String AUDIO_DIR = AppPaths.baseDir + "audio" + File.separator;

    public static final String DAOJU_DIR = PathConfig.baseDir + File.separator;
}
