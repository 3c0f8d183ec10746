/*
 * Static stream helpers for closing quietly, copying with a buffer, and reading a whole stream
 * into bytes or text. The readers drain the input until read returns -1 and then close it, while
 * copyStream leaves both streams open for the caller. The private constructor prevents
 * instantiation.
 */
package com.zaltatro.shortvideo.media.record.utils;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;

public class IOUtils {
    /**
     * An 8 KiB chunk size, used by copyStream when the caller gives none.
     */
    final static int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * 关闭Closeable对象，屏蔽异常
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable e) {
            // just eat it
        }
    }

    public static void closeQuietly(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable e) {
            // just eat it
        }
    }

    public static void copyStream(InputStream in, OutputStream oustream) throws IOException {
        copyStream(in, oustream, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Writes exactly the bytes each read returns, so a short final read of 100 bytes writes 100
     * rather than the whole buffer. flush runs once, at the end.
     */
    public static void copyStream(InputStream in, OutputStream oustream, int buffer_size) throws IOException {
        int bytes_read;
        byte[] buffer = new byte[buffer_size];
        while ((bytes_read = in.read(buffer)) != -1) {
            oustream.write(buffer, 0, bytes_read);
        }
        oustream.flush();
    }

    /**
     * 将InputStream转换成byte[]
     */
    public static byte[] toByteArray(InputStream in) throws Exception {
        // A null input returns null rather than an empty array.
        if (in == null) return null;
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n = 0;
            while (-1 != (n = in.read(buffer))) {
                output.write(buffer, 0, n);
            }
            return output.toByteArray();
        } finally {
            // Runs whether reading succeeded or threw, so the caller's stream is closed either way
            // while exceptions still propagate.
            closeQuietly(in);
            closeQuietly(output);
        }
    }

    /**
     * 将InputStream转换成字符串
     */
    public static String toString(InputStream is) {
        StringWriter sw = null;
        InputStreamReader isr = null;
        try {
            sw = new StringWriter();
            char[] buffer = new char[1024];
            // Decodes with the platform default charset, which is UTF-8 on Android.
            isr = new InputStreamReader(is);
            int n;
            while ((n = isr.read(buffer)) != -1) {
                sw.write(buffer, 0, n);
            }
            return sw.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(isr);
        }
        return null;
    }

    /**
     * 私有构造函数
     */
    private IOUtils() {
        super();
    }

}
