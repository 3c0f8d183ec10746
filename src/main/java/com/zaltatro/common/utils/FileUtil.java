package com.zaltatro.common.utils;

/**
 * The file helpers under the name some callers use; the same methods as FileIoUtils.
 */
public class FileUtil extends FileIoUtils {
}
