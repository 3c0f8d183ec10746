package com.zaltatro.shortvideo.common.imageloader.uil.cache.disc;

import android.graphics.Bitmap;

import com.zaltatro.shortvideo.common.imageloader.uil.cache.impl.naming.FileNameGenerator;
import com.zaltatro.shortvideo.common.util.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Disk cache in one folder, limited to a total size: when a save goes over the limit the files
 * used least recently are deleted. Files are written to a temporary name first.
 */
public class LimitedDiskCache implements DiskCache {

    private static final String TEMP_SUFFIX = ".tmp";

    private final File cacheDir;
    private final long maxSize;
    private final FileNameGenerator nameGenerator;

    public LimitedDiskCache(File cacheDir, long maxSize, FileNameGenerator nameGenerator) {
        this.cacheDir = cacheDir;
        this.maxSize = maxSize;
        this.nameGenerator = nameGenerator != null ? nameGenerator : new FileNameGenerator();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    @Override
    public File getDirectory() {
        return cacheDir;
    }

    private File fileFor(String imageUri) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(cacheDir, nameGenerator.generate(imageUri));
    }

    @Override
    public File get(String imageUri) {
        File file = fileFor(imageUri);
        if (file.exists() && file.length() > 0) {
            file.setLastModified(System.currentTimeMillis());
            return file;
        }
        return null;
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream) throws IOException {
        File target = fileFor(imageUri);
        File temp = new File(target.getAbsolutePath() + TEMP_SUFFIX);
        boolean ok = false;
        OutputStream os = new BufferedOutputStream(new FileOutputStream(temp), 32 * 1024);
        try {
            byte[] buffer = new byte[32 * 1024];
            int n;
            while ((n = imageStream.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            ok = true;
        } finally {
            IoUtils.closeQuietly(os);
            if (ok && !temp.renameTo(target)) {
                ok = false;
            }
            if (!ok) {
                temp.delete();
            }
        }
        if (ok) {
            trim();
        }
        return ok;
    }

    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws IOException {
        File target = fileFor(imageUri);
        File temp = new File(target.getAbsolutePath() + TEMP_SUFFIX);
        boolean ok = false;
        OutputStream os = new BufferedOutputStream(new FileOutputStream(temp), 32 * 1024);
        try {
            ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            IoUtils.closeQuietly(os);
            if (ok && !temp.renameTo(target)) {
                ok = false;
            }
            if (!ok) {
                temp.delete();
            }
        }
        if (ok) {
            trim();
        }
        return ok;
    }

    private synchronized void trim() {
        if (maxSize <= 0) {
            return;
        }
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            long len = f.length();
            if (f.delete()) {
                total -= len;
            }
        }
    }

    @Override
    public boolean remove(String imageUri) {
        return fileFor(imageUri).delete();
    }

    @Override
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    @Override
    public void close() {
        // files stay on disk; nothing is held open
    }
}
