package com.zaltatro.shortvideo.common.util;

/**
 * Decoding of Base64 text received from files and the server.
 */
public class CodecUtils {

    public static byte[] decode(String text) {
        return Base64Util.decode(text);
    }
}
