package com.zaltatro.shortvideo.common.imageloader.uil.core.download;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens http(s), file, content and assets URIs (drawables are decoded by the loader itself).
 */
public class BaseImageDownloader implements ImageDownloader {

    public static final int CONNECT_TIMEOUT = 5 * 1000;
    public static final int READ_TIMEOUT = 20 * 1000;
    private static final int MAX_REDIRECTS = 5;

    private final Context context;

    public BaseImageDownloader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        switch (Scheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                return getStreamFromNetwork(imageUri);
            case FILE:
                return new BufferedInputStream(new FileInputStream(Scheme.FILE.crop(imageUri)), 32 * 1024);
            case CONTENT:
                InputStream in = context.getContentResolver().openInputStream(Uri.parse(imageUri));
                if (in == null) {
                    throw new FileNotFoundException(imageUri);
                }
                return in;
            case ASSETS:
                return context.getAssets().open(Scheme.ASSETS.crop(imageUri));
            default:
                if (imageUri != null && imageUri.startsWith("/")) {
                    return new BufferedInputStream(new FileInputStream(imageUri), 32 * 1024);
                }
                throw new UnsupportedOperationException("Unsupported image URI: " + imageUri);
        }
    }

    protected InputStream getStreamFromNetwork(String imageUri) throws IOException {
        HttpURLConnection conn = open(imageUri);
        int redirects = 0;
        while (conn.getResponseCode() / 100 == 3 && redirects < MAX_REDIRECTS) {
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            conn = open(new URL(conn.getURL(), location).toString());
            redirects++;
        }
        if (conn.getResponseCode() != 200) {
            int code = conn.getResponseCode();
            conn.disconnect();
            throw new IOException("Image request failed with response code " + code + ": " + imageUri);
        }
        return new BufferedInputStream(conn.getInputStream(), 32 * 1024);
    }

    private HttpURLConnection open(String url) throws IOException {
        String encoded = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        HttpURLConnection conn = (HttpURLConnection) new URL(encoded).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }
}
