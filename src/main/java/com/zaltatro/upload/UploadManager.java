package com.zaltatro.upload;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.upload.listener.UploadListener;
import com.zaltatro.upload.model.BaseUpload;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads files to the upload servers and reports each upload's events to the listener registered
 * under its uploadId.
 * <ul>
 * <li>Single upload (isChunkUpload false): the whole file is POSTed to
 * https://image-upload.example/upload?filename=&amp;extendname= .</li>
 * <li>Multipart upload (isChunkUpload true): the file is POSTed in parts of {@value #CHUNK_SIZE}
 * bytes to https://&lt;host&gt;/multipart/upload?filename=&amp;bucket=fxvideo&amp;upload_id=&amp;partnumber=,
 * then https://&lt;host&gt;/multipart/complete is called with the part count and the file's md5.</li>
 * </ul>
 * Every request carries the upload's auth in the Authorization header, and every url goes through
 * ConfigKeys.resolveUrl, so the server setting decides where the requests really go. The uploaded
 * file's address is read from the last response ("link", at the top or in "data"); when the server
 * names none, the file name is kept as the link.
 * <p>
 * startUpload runs the upload on the calling thread unless async is set (callers read link right
 * after it returns). cancelUpload stops an upload between two blocks.
 */
public class UploadManager {

    static final int CHUNK_SIZE = 4 * 1024 * 1024;
    private static final String IMAGE_UPLOAD_URL = "https://image-upload.example/upload";

    /** Error codes reported to onError besides HTTP status codes. */
    public static final int ERROR_FILE = 100002;
    public static final int ERROR_NETWORK = 100003;
    public static final int ERROR_CANCELLED = 100004;
    public static final int ERROR_RESPONSE = 100005;

    private static final UploadManager INSTANCE = new UploadManager();

    private final Map<Long, UploadListener> listeners = new ConcurrentHashMap<>();
    private final Map<Long, BaseUpload> running = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(long uploadId, UploadListener listener) {
        if (listener != null) {
            listeners.put(uploadId, listener);
        }
    }

    public void unregisterListener(long uploadId) {
        listeners.remove(uploadId);
    }

    public boolean isUploading(long uploadId) {
        return running.containsKey(uploadId);
    }

    /** Marks the upload cancelled; it stops before its next block and reports an error. */
    public void cancelUpload(long uploadId) {
        BaseUpload upload = running.get(uploadId);
        if (upload != null) {
            upload.isCancelUpload = true;
        }
    }

    /**
     * Uploads the file.
     *
     * @param resume continue a multipart upload from upload.currentSize instead of from the start
     * @param async  run on a background thread instead of the calling one
     */
    public void startUpload(final BaseUpload upload, final boolean resume, boolean async) {
        if (upload == null) {
            return;
        }
        if (async) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    runUpload(upload, resume);
                }
            });
        } else {
            runUpload(upload, resume);
        }
    }

    private void runUpload(BaseUpload upload, boolean resume) {
        running.put(upload.uploadId, upload);
        upload.isCancelUpload = false;
        if (!resume) {
            upload.currentSize = 0;
        }
        upload.runUpload();
        UploadListener listener = listeners.get(upload.uploadId);
        if (listener != null) {
            listener.onStart(upload);
        }
        try {
            File file = TextUtils.isEmpty(upload.path) ? null : new File(upload.path);
            if (file == null || !file.isFile()) {
                fail(upload, false, "file not found: " + upload.path, ERROR_FILE);
                return;
            }
            upload.size = file.length();
            String response = upload.isChunkUpload ? uploadInParts(upload, file) : uploadWhole(upload, file);
            if (response == null) {
                return; // failure already reported
            }
            upload.link = readLink(response, upload);
            upload.successUpload();
            listener = listeners.get(upload.uploadId);
            if (listener != null) {
                listener.onProgress(upload, 100f, 0f);
                listener.onSuccess(upload);
            }
        } finally {
            running.remove(upload.uploadId);
            listener = listeners.get(upload.uploadId);
            if (listener != null) {
                listener.onFinish(upload);
            }
        }
    }

    private String uploadWhole(BaseUpload upload, File file) {
        String url = IMAGE_UPLOAD_URL + "?filename=" + encode(upload.fileName)
                + "&extendname=" + encode(upload.extendName);
        byte[] data;
        try {
            data = readRange(file, 0, (int) file.length());
        } catch (IOException e) {
            fail(upload, false, "read failed: " + e.getMessage(), ERROR_FILE);
            return null;
        }
        if (upload.isCancelUpload) {
            cancelled(upload);
            return null;
        }
        long start = System.currentTimeMillis();
        String response = post(upload, url, data);
        if (response != null) {
            upload.currentSize = upload.size;
            report(upload, start, data.length);
        }
        return response;
    }

    private String uploadInParts(BaseUpload upload, File file) {
        String host = upload.host;
        if (TextUtils.isEmpty(host)) {
            fail(upload, false, "no upload host", ERROR_RESPONSE);
            return null;
        }
        long size = file.length();
        int parts = (int) Math.max(1, (size + CHUNK_SIZE - 1) / CHUNK_SIZE);
        int firstPart = (int) (upload.currentSize / CHUNK_SIZE);
        long start = System.currentTimeMillis();
        long sentThisRun = 0;
        for (int part = firstPart; part < parts; part++) {
            if (upload.isCancelUpload) {
                cancelled(upload);
                return null;
            }
            long offset = (long) part * CHUNK_SIZE;
            int length = (int) Math.min(CHUNK_SIZE, size - offset);
            byte[] data;
            try {
                data = readRange(file, offset, length);
            } catch (IOException e) {
                fail(upload, false, "read failed: " + e.getMessage(), ERROR_FILE);
                return null;
            }
            String url = "https://" + host + "/multipart/upload?filename=" + encode(upload.fileName)
                    + "&bucket=fxvideo&upload_id=" + upload.uploadId + "&partnumber=" + (part + 1);
            if (post(upload, url, data) == null) {
                return null;
            }
            sentThisRun += length;
            upload.offsetUpload((int) Math.min(Integer.MAX_VALUE, offset + length));
            report(upload, start, sentThisRun);
        }
        if (upload.isCancelUpload) {
            cancelled(upload);
            return null;
        }
        String md5;
        try {
            md5 = md5(file);
        } catch (IOException e) {
            fail(upload, false, "read failed: " + e.getMessage(), ERROR_FILE);
            return null;
        }
        String url = "https://" + host + "/multipart/complete?filename=" + encode(upload.fileName)
                + "&bucket=fxvideo&partnumber=" + parts + "&upload_id=" + upload.uploadId + "&md5=" + md5;
        return request(upload, url, "GET", null);
    }

    private void report(BaseUpload upload, long startMs, long sentBytes) {
        UploadListener listener = listeners.get(upload.uploadId);
        if (listener != null && upload.size > 0) {
            float percent = upload.currentSize * 100f / upload.size;
            long ms = Math.max(1, System.currentTimeMillis() - startMs);
            listener.onProgress(upload, Math.min(100f, percent), sentBytes / 1024f * 1000f / ms);
        }
    }

    private String post(BaseUpload upload, String url, byte[] body) {
        return request(upload, url, "POST", body);
    }

    /** Sends one request; returns the body of a 2xx answer, else reports the failure and returns null. */
    private String request(BaseUpload upload, String url, String method, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ConfigKeys.resolveUrl(url)).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (!TextUtils.isEmpty(upload.auth)) {
                conn.setRequestProperty("Authorization", upload.auth);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : readAll(in);
            if (code < 200 || code >= 300) {
                fail(upload, false, text, code);
                return null;
            }
            int errorCode = errorCodeOf(text);
            if (errorCode != 0) {
                fail(upload, false, text, errorCode);
                return null;
            }
            return text;
        } catch (IOException e) {
            fail(upload, true, String.valueOf(e.getMessage()), ERROR_NETWORK);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void cancelled(BaseUpload upload) {
        upload.pauseUpload();
        UploadListener listener = listeners.get(upload.uploadId);
        if (listener != null) {
            listener.onError(upload, false, "cancelled", ERROR_CANCELLED);
        }
    }

    private void fail(BaseUpload upload, boolean isNetError, String msg, int code) {
        upload.isNetRetry = isNetError;
        upload.failedUpload();
        UploadListener listener = listeners.get(upload.uploadId);
        if (listener != null) {
            listener.onError(upload, isNetError, msg, code);
        }
    }

    private static int errorCodeOf(String text) {
        try {
            JSONObject json = new JSONObject(text);
            return json.optInt("error_code", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String readLink(String text, BaseUpload upload) {
        try {
            JSONObject json = new JSONObject(text);
            String link = json.optString("link", null);
            JSONObject data = json.optJSONObject("data");
            if (TextUtils.isEmpty(link) && data != null) {
                link = data.optString("link", null);
                if (TextUtils.isEmpty(link)) {
                    link = data.optString("filename", null);
                }
            }
            if (!TextUtils.isEmpty(link)) {
                return link;
            }
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(upload.extendName)) {
            return upload.fileName;
        }
        return upload.fileName + "." + upload.extendName;
    }

    private static byte[] readRange(File file, long offset, int length) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            byte[] data = new byte[length];
            raf.seek(offset);
            raf.readFully(data);
            return data;
        } finally {
            raf.close();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static String md5(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
