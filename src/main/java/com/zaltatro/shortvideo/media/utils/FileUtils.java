package com.zaltatro.shortvideo.media.utils;

import android.text.TextUtils;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the media engine.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /** True when path names an existing file or folder. */
    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * The folder path with a trailing separator; the folder is created when missing. An empty
     * path stays empty.
     */
    public static String buildDirPath(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            SVLog.w(TAG, "buildDirPath: can't create " + dirPath);
        }
        return dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    }

    /** The whole file as UTF-8 text, or null when it can't be read. */
    public static String getFileString(String path) {
        if (!isFileExist(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            SVLog.e(TAG, "getFileString " + path + ": " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
