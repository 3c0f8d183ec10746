package com.zaltatro.shortvideo.common.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers on paths: existence, size, deletion (folders with their content), reading.
 */
public class FileUtils2 {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Deletes the file or folder (with everything in it). True when nothing is left.
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    /**
     * Size in bytes of a file, or of all files in a folder; 0 when missing.
     */
    public static long getSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return sizeOf(new File(path));
    }

    public static long getFileSize(String path) {
        return getSize(path);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    /**
     * The last path segment of a path or URL, without query or fragment.
     */
    public static String getFileName(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return "";
        }
        String path = pathOrUrl;
        if (pathOrUrl.contains("://")) {
            try {
                String p = Uri.parse(pathOrUrl).getPath();
                if (p != null) {
                    path = p;
                }
            } catch (Exception ignored) {
            }
        }
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * Makes the file's folders. Mode 1 starts a fresh empty file (an old one is deleted);
     * otherwise an existing file is kept and a missing one created. True when the file exists
     * afterwards.
     */
    public static boolean prepareFile(String path, int mode) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            if (mode == 1 && file.exists()) {
                delete(file);
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            return false;
        }
        return file.exists();
    }

    /**
     * The file's bytes, or null when it cannot be read.
     */
    public static byte[] readFile(String path) {
        if (!isFileExist(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return IoUtils.readBytes(in);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * The file's text in the given charset, or null when it cannot be read.
     */
    public static String readText(String path, String charset) {
        byte[] data = readFile(path);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, TextUtils.isEmpty(charset) ? "UTF-8" : charset);
        } catch (Exception e) {
            return null;
        }
    }
}
