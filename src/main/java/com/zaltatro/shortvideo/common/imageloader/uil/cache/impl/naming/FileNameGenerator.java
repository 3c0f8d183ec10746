package com.zaltatro.shortvideo.common.imageloader.uil.cache.impl.naming;

import com.zaltatro.shortvideo.common.util.Md5Utils;

/**
 * Names disk cache files: the MD5 of the image URI.
 */
public class FileNameGenerator {

    public String generate(String imageUri) {
        return Md5Utils.md5(imageUri == null ? "" : imageUri);
    }
}
