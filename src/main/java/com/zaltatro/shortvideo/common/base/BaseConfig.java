package com.zaltatro.shortvideo.common.base;

/**
 * Base folders of downloaded resources.
 */
public final class BaseConfig {

    private BaseConfig() {
    }

    /** The app's folder; ends with a separator. */
    public static final String rootDir = AppPaths.baseDir;
}
