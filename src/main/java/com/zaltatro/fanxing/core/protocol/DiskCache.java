/*
 * Stores string entries as one file per key in a directory. Each file name carries the app
 * version, so entries written under another version are not found. get and put share one lock, so
 * within an instance a read never overlaps a write. get returns the text with the file's
 * modification time, or null when no file exists.
 */
package com.zaltatro.fanxing.core.protocol;

import com.zaltatro.shortvideo.common.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 协议的磁盘缓存
 */
public class DiskCache {
    /** 缓存条目 */
    public static class CacheEntry {
        public String value;
        public long lastModified;
    }

    private final Object lock;
    private File cacheDir;
    private int appVersion;
    private int maxSize;

    private DiskCache(File dir, int version, int maxSize) {
        // Any object works as the monitor; this one is private to the instance.
        lock = new Integer(0);
        this.cacheDir = dir;
        this.appVersion = version;
        this.maxSize = maxSize;
    }

    public static DiskCache open(File dir, int appVersion, int maxSize) {
        // Creates the directory first so that put can create files in it; the result of mkdirs is
        // not checked.
        dir.mkdirs();
        return new DiskCache(dir, appVersion, maxSize);
    }

    private File getFile(String key) {
        // Example: key "feed" with version 120 maps to "feed.120". The key is used as-is, so it
        // must be a valid file name.
        return new File(cacheDir, key + "." + appVersion);
    }

    public CacheEntry get(String key) {
        synchronized (lock) {
            CacheEntry entry = null;
            File file = getFile(key);
            if (!file.exists()) {
                // A missing file returns null, so callers can tell an absent entry from an empty
                // one.
                return null;
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                String value = IoUtils.readToString(fis);
                entry = new CacheEntry();
                entry.value = value;
                entry.lastModified = file.lastModified();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fis);
            }
            return entry;
        }
    }

    public void put(String key, String val) {
        synchronized (lock) {
            File file = getFile(key);
            if (file.exists()) {
                // The old file is removed first, so if the write then fails, no entry is left for
                // that key.
                file.delete();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // getBytes() without an argument encodes with the platform's default charset.
                fos.write(val.getBytes());
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fos);
            }
        }
    }

}
