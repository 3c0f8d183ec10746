package com.zaltatro.shortvideoapp.widget;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * A TextureView.SurfaceTextureListener whose callbacks do nothing, so users override only the
 * ones they need. onSurfaceTextureDestroyed answers true (the texture may be released), as a
 * TextureView without listener does.
 */
public class SimpleSurfaceTextureListener implements TextureView.SurfaceTextureListener {

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
