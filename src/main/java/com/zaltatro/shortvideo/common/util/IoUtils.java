package com.zaltatro.shortvideo.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The whole stream read as UTF-8 text, or null when reading fails.
     */
    public static String readToString(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return new String(readBytes(in), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
