package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件工具：在 {@link com.zaltatro.shortvideo.common.util.FileUtils2} 之上加上应用的存储目录。
 * Directories are on the app's external files dir when there is one, else under its internal
 * files dir; they are created on demand.
 */
public class FileUtils2 extends com.zaltatro.shortvideo.common.util.FileUtils2 {

    /** Root for the app's own files. Never null when context is not null. */
    public static File getStorageRoot(Context context) {
        if (context == null) {
            return Environment.getExternalStorageDirectory();
        }
        File root = null;
        try {
            root = context.getExternalFilesDir(null);
        } catch (RuntimeException ignored) {
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        return root;
    }

    /** A named folder under the storage root, created if missing; null if it cannot be made. */
    public static File getStorageDir(Context context, String name) {
        File root = getStorageRoot(context);
        if (root == null) {
            return null;
        }
        File dir = new File(root, name);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /** Cache folder: the external cache when there is one, else the internal cache. */
    public static File getCacheDir(Context context) {
        File dir = null;
        try {
            dir = context.getExternalCacheDir();
        } catch (RuntimeException ignored) {
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** A named folder inside the cache folder (not created here). */
    public static File getDiskCacheDir(Context context, String name) {
        if (context == null) {
            return null;
        }
        File cache = getCacheDir(context);
        return cache == null ? null : new File(cache, name);
    }

    /** Folder for downloaded audio, created if missing. */
    public static File getAudioSaveDir(Context context) {
        return getStorageDir(context, "audio");
    }

    /** Deletes a folder and everything in it (or a single file). True when nothing is left. */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteDir(String path) {
        return path == null || deleteDir(new File(path));
    }
}
