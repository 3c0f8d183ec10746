package com.zaltatro.shortvideo.common.utils;

import com.zaltatro.shortvideo.common.util.StringUtils;

/**
 * App resource lookups.
 */
public class ResourceUtils {

    public static String getString(int resId, Object... args) {
        return StringUtils.getString4(resId, args);
    }
}
