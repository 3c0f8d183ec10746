package com.zaltatro.fanxing.core.common.helper;

/** Sized image addresses, see {@link com.zaltatro.fanxing.core.common.image.ImageUrlUtils}. */
public class ImageUrlUtils extends com.zaltatro.fanxing.core.common.image.ImageUrlUtils {

    protected ImageUrlUtils() {
    }
}
