package com.zaltatro.common.shortvideo.helper;

/**
 * The import/clip callback of ClippingVideoHelper under its own name.
 */
public interface ClipCallback extends ClippingVideoHelper.ClipCallback {
}
