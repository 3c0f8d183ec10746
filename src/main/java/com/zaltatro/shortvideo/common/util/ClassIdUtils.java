package com.zaltatro.shortvideo.common.util;

/**
 * Small ids made from a class's hash code, for request codes and view ids.
 */
public class ClassIdUtils {

    /**
     * A request code from the hash: activity request codes may use only the lower 16 bits.
     */
    public static int toRequestCode(int hash) {
        return hash & 0xffff;
    }

    /**
     * A positive id from the hash.
     */
    public static int getUniqueId(int hash) {
        return hash & 0x7fffffff;
    }
}
