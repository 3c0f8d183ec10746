package com.zaltatro.shortvideo.common.utils;

import com.zaltatro.shortvideo.common.util.FileUtils2;

/**
 * File checks on paths.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return FileUtils2.exists(path);
    }
}
