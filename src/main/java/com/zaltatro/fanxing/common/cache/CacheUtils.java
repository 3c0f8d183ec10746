package com.zaltatro.fanxing.common.cache;

import android.content.Context;

import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.io.File;

/**
 * Sizes and clears the app's cache: the internal cache folder and the external one.
 * Sizes are given as {number of files, number of bytes}.
 */
public final class CacheUtils {
    private CacheUtils() {
    }

    /** {files, bytes} of everything under the folder; {0, 0} for a missing folder. */
    public static long[] getDirSize(File dir) {
        long[] result = new long[2];
        addSize(dir, result);
        return result;
    }

    private static void addSize(File file, long[] result) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            result[0]++;
            result[1] += file.length();
            return;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            addSize(child, result);
        }
    }

    /** {files, bytes} of the app's cache folders. */
    public static long[] getCacheSize() {
        long[] total = new long[2];
        for (File dir : cacheDirs()) {
            addSize(dir, total);
        }
        return total;
    }

    /** Deletes everything inside the app's cache folders; the folders themselves stay. */
    public static void clearCache() {
        for (File dir : cacheDirs()) {
            deleteContents(dir);
        }
    }

    private static File[] cacheDirs() {
        Context context = AppGlobal.getApplication();
        if (context == null) {
            return new File[0];
        }
        File internal = context.getCacheDir();
        File external = null;
        try {
            external = context.getExternalCacheDir();
        } catch (Exception ignored) {
            // No external storage.
        }
        return external == null ? new File[]{internal} : new File[]{internal, external};
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
