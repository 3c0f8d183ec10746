package com.zaltatro.shortvideo.common.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Turns image paths from the server into loadable URLs: full URLs and local URIs stay as they
 * are; a bare path is put under the picture host that the server's config names
 * (pic_bss_base_url, set through {@link #setMfxHost(String)}).
 */
public class ImageUrlResolver {

    private static volatile String mfxHost = "";

    public static void setMfxHost(String host) {
        if (host == null) {
            host = "";
        }
        host = host.trim();
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        mfxHost = host;
    }

    public static String getMfxHost() {
        return mfxHost;
    }

    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String trimmed = url.trim();
        if (hasScheme(trimmed)) {
            return trimmed;
        }
        if (trimmed.startsWith("//")) {
            return "http:" + trimmed;
        }
        if (trimmed.startsWith("/") && new java.io.File(trimmed).exists()) {
            return "file://" + trimmed;
        }
        String host = mfxHost;
        if (TextUtils.isEmpty(host)) {
            return trimmed;
        }
        return trimmed.startsWith("/") ? host + trimmed : host + "/" + trimmed;
    }

    public static String resolveImageUrl(Context context, String url) {
        return resolveUrl(url);
    }

    private static boolean hasScheme(String url) {
        int colon = url.indexOf("://");
        if (colon <= 0) {
            return url.startsWith("data:");
        }
        for (int i = 0; i < colon; i++) {
            char c = url.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) {
                return false;
            }
        }
        return true;
    }
}
