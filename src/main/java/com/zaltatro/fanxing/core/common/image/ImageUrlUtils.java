package com.zaltatro.fanxing.core.common.image;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.shortvideo.common.util.ImageUrlResolver;

/**
 * Image addresses at a wanted size. The server's image addresses carry the size in one of two
 * ways: a "{size}" placeholder (replaced by the size, e.g. "200x200"), or a size suffix before the
 * extension ("a.jpg" at "200x200" is "a_200x200.jpg"). Bare paths are put under the picture host
 * first (ImageUrlResolver); local files and addresses that already name a size are kept.
 */
public class ImageUrlUtils {

    protected ImageUrlUtils() {
    }

    /** The sized address, on the server set for this run (see ConfigKeys.resolveUrl). */
    public static String getSizedUrl(String url, String size) {
        return ConfigKeys.resolveUrl(sized(url, size));
    }

    private static String sized(String url, String size) {
        String resolved = ImageUrlResolver.resolveUrl(url);
        if (TextUtils.isEmpty(resolved)) {
            return "";
        }
        if (resolved.contains("{size}")) {
            return resolved.replace("{size}", TextUtils.isEmpty(size) ? "400" : size);
        }
        if (TextUtils.isEmpty(size) || !(resolved.startsWith("http://") || resolved.startsWith("https://"))) {
            return resolved;
        }
        int query = resolved.indexOf('?');
        String path = query < 0 ? resolved : resolved.substring(0, query);
        String rest = query < 0 ? "" : resolved.substring(query);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash) {
            return resolved;
        }
        String ext = path.substring(dot + 1).toLowerCase();
        if (!(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("webp") || ext.equals("gif"))) {
            return resolved;
        }
        String name = path.substring(0, dot);
        if (name.matches(".*_\\d+x\\d+$")) {
            return resolved;
        }
        return name + "_" + size + path.substring(dot) + rest;
    }

    public static String getSizedUrl(String url, int size) {
        return getSizedUrl(url, size > 0 ? size + "x" + size : "");
    }

    public static String appendSize(String url, String size) {
        return getSizedUrl(url, size);
    }

    public static String appendSize(String url, int size) {
        return getSizedUrl(url, size);
    }

    public static String buildSizedUrl(String url, String size) {
        return getSizedUrl(url, size);
    }

    public static String getResizedUrl(String url, String size) {
        return getSizedUrl(url, size);
    }

    public static String getSizedImageUrl(String url, String size) {
        return getSizedUrl(url, size);
    }

    public static String getSizedImageUrl(String url, int size) {
        return getSizedUrl(url, size);
    }

    public static String buildUrl(String url, String size) {
        return getSizedUrl(url, size);
    }

    public static String buildImageUrl(String url, String size) {
        return getSizedUrl(url, size);
    }
}
