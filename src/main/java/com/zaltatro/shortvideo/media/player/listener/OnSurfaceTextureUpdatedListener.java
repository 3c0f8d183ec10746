package com.zaltatro.shortvideo.media.player.listener;

import android.graphics.SurfaceTexture;

/**
 * A new frame was drawn into the preview view's surface.
 */
public interface OnSurfaceTextureUpdatedListener {
    void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture);
}
