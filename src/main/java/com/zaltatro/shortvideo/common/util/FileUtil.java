package com.zaltatro.shortvideo.common.util;

/**
 * File checks on paths.
 */
public class FileUtil {

    public static boolean isFileExists(String path) {
        return FileUtils2.isFileExist(path);
    }
}
