package com.zaltatro.fanxing.shortvideo.utils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Image loading under the name the montage player uses (see ImageLoader).
 */
public final class ImageLoadUtils {

    private ImageLoadUtils() {
    }

    public static void loadUrlImage(SimpleDraweeView view, String url, int placeholderRes, boolean circle) {
        ImageLoader.loadUrlImage(view, url, placeholderRes, circle);
    }
}
