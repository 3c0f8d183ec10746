package com.zaltatro.shortvideo.common.base;

import com.zaltatro.shortvideo.common.imageloader.ImageLoader;

/**
 * Shared services of the common module.
 */
public final class CommonServices {

    private CommonServices() {
    }

    public static ImageLoader imageLoader() {
        return AppGlobal.getImageLoader();
    }
}
