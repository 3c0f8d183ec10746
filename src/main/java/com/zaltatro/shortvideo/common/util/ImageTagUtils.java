package com.zaltatro.shortvideo.common.util;

import android.view.View;

/**
 * Tag check used to skip reloading an image a view already shows: the caller stores the image
 * URL as the view's tag after loading it.
 */
public class ImageTagUtils {

    public static boolean isSameTag(View view, Object tag) {
        return ViewUtils.isTagEqual(view, tag);
    }
}
