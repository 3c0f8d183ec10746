package com.zaltatro.common.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: existence checks, create, copy, rename, delete, read/write and unzip. Methods that
 * take a path treat a null or empty path as a missing file.
 */
public class FileIoUtils {

    private static final int BUFFER_SIZE = 64 * 1024;

    // ---- checks ----

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean isFileExist(String path) {
        return exists(path);
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    /** True for an existing regular file (not a folder). */
    public static boolean isFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** True for an existing regular file that is not empty. */
    public static boolean isValidFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /** The file's length in bytes; 0 for a missing file. */
    public static long fileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    // ---- create ----

    /**
     * Makes the folders the file will live in. With type 1 the file is also created (empty) when
     * it is missing; with type 0 only the folders are made, for a writer that creates the file.
     */
    public static boolean ensureFile(String path, int type) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        if (type == 1 && !file.exists()) {
            try {
                return file.createNewFile();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /** Same as ensureFile. */
    public static boolean prepareFile(String path, int type) {
        return ensureFile(path, type);
    }

    // ---- delete / rename / copy / list ----

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && delete(new File(path));
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    /** Renames (moves) a file; an existing target is replaced. */
    public static boolean renameFile(String from, String to) {
        if (!exists(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File src = new File(from);
        File dst = new File(to);
        if (dst.exists()) {
            dst.delete();
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (src.renameTo(dst)) {
            return true;
        }
        return copyFile(from, to) && src.delete();
    }

    /** Copies a file, making the target's folders; false when the source is missing or on error. */
    public static boolean copyFile(String from, String to) {
        if (!isFile(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        if (!ensureFile(to, 0)) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static File[] listFiles(String dir, FileFilter filter) {
        if (TextUtils.isEmpty(dir)) {
            return new File[0];
        }
        return listFiles(new File(dir), filter);
    }

    /** The matching files of a folder; an empty array for a missing folder. */
    public static File[] listFiles(File dir, FileFilter filter) {
        if (dir == null || !dir.isDirectory()) {
            return new File[0];
        }
        File[] files = filter != null ? dir.listFiles(filter) : dir.listFiles();
        return files != null ? files : new File[0];
    }

    // ---- read / write ----

    public static boolean writeBytes(byte[] data, String path) {
        if (data == null || TextUtils.isEmpty(path) || !ensureFile(path, 0)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean writeFile(byte[] data, String path) {
        return writeBytes(data, path);
    }

    /** Writes the text (UTF-8) to the file, replacing what was there. */
    public static boolean writeFile(String path, String content) {
        return writeString(path, content, false);
    }

    public static boolean writeString(String path, String content) {
        return writeString(path, content, false);
    }

    /** Writes the text (UTF-8), appended to the file or replacing it. */
    public static boolean writeString(String path, String content, boolean append) {
        if (TextUtils.isEmpty(path) || !ensureFile(path, 0)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path, append);
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** The file's text in the given charset (UTF-8 when null); null when it can not be read. */
    public static String readString(String path, String charsetName) {
        if (!isFile(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            return bytes.toString(TextUtils.isEmpty(charsetName) ? "UTF-8" : charsetName);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    // ---- zip ----

    /** Unpacks the zip file into the folder; entries that would leave the folder are skipped. */
    public static boolean unzip(String zipPath, String destDir) {
        if (!isFile(zipPath) || TextUtils.isEmpty(destDir)) {
            return false;
        }
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            return false;
        }
        ZipInputStream zip = null;
        try {
            String destCanonical = dest.getCanonicalPath() + File.separator;
            zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dest, entry.getName());
                if (!target.getCanonicalPath().startsWith(destCanonical)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(target);
                    try {
                        copy(zip, out);
                    } finally {
                        closeQuietly(out);
                    }
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(zip);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
