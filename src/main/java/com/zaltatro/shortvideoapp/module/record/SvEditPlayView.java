/*
 * Wraps the player's texture view so that surface events reach both the listener the base player
 * installed and an optional external one. The constructor reads the fit mode from XML attributes
 * and then swaps in internalListener, keeping the earlier listener as defaultListener. Attaching
 * to a window re-installs that listener and detaching clears it. internalListener forwards each
 * event to the default listener first and then to the external one. The surfaceReady flag is
 * cleared by a new data source, by stop and by surface destruction, and is set only by
 * markSurfaceReady.
 */
package com.zaltatro.shortvideoapp.module.record;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.common.SourceInfo;

import java.util.List;

public class SvEditPlayView extends EditPlayerView {

    private boolean surfaceReady;

    private TextureView.SurfaceTextureListener internalListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (Logger.DEBUG)
                Logger.log(TAG, "onSurfaceTextureAvailable: [" + width + "," + height + "]");
            if (defaultListener != null)
                defaultListener.onSurfaceTextureAvailable(surface, width, height);
            if (externalListener != null)
                externalListener.onSurfaceTextureAvailable(surface, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (Logger.DEBUG)
                Logger.log(TAG, "onSurfaceTextureSizeChanged: [" + width + "," + height + "]");
            if (defaultListener != null)
                defaultListener.onSurfaceTextureSizeChanged(surface, width, height);
            if (externalListener != null)
                externalListener.onSurfaceTextureSizeChanged(surface, width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            surfaceReady = false;
            // Only the default listener's answer is returned, and TextureView uses it to decide
            // whether it releases the SurfaceTexture itself; the external listener's return value
            // is ignored, and with no default listener the result is false.
            boolean result = false;
            if (defaultListener != null)
                result = defaultListener.onSurfaceTextureDestroyed(surface);
            if (externalListener != null)
                externalListener.onSurfaceTextureDestroyed(surface);
            return result;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (defaultListener != null)
                defaultListener.onSurfaceTextureUpdated(surface);
            if (externalListener != null)
                externalListener.onSurfaceTextureUpdated(surface);
        }
    };
    /**
     * Whatever listener the base class had set before hookSurfaceListener replaced it; may be
     * null.
     */
    private TextureView.SurfaceTextureListener defaultListener;
    /**
     * Set by setExternalListener; gets each event after defaultListener.
     */
    private TextureView.SurfaceTextureListener externalListener;
    private int fitMode;
    private EditPlayCallback callback;

    public SvEditPlayView(Context context) {
        this(context, null);
    }

    public SvEditPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvEditPlayView(Context context,
                             AttributeSet attrs,
                             int defStyleAttr) {
        // The hook runs after super returns, so any listener the base constructor installed is
        // captured as defaultListener rather than lost.
        super(context, attrs, defStyleAttr);
        //apply attrs
        applyAttributes(context, attrs, defStyleAttr);
        //redirect listener

        hookSurfaceListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is cleared on detach and internalListener is put back on attach, so a
        // listener set directly through setSurfaceTextureListener is replaced on the next attach;
        // setExternalListener is the way to add one.
        setSurfaceTextureListener(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setSurfaceTextureListener(internalListener);
    }

    private void hookSurfaceListener() {
        defaultListener = getSurfaceTextureListener();
        setSurfaceTextureListener(internalListener);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.VideoEditPlayView,
                defStyleAttr,
                0);

        // Falls back to fit mode 3 when the attribute is not given; the value goes to the player
        // through setFitMode.
        fitMode = a.getInt(R.styleable.VideoEditPlayView_sv_fitmode,
                3);
        setFitMode(fitMode);
        // recycle must come after the last read from the TypedArray.
        a.recycle();
    }

    @Override
    public void setDataSource(String path) {
        // Cleared before the source changes, so markSurfaceReady has to be called again for the
        // new source.
        surfaceReady = false;
        super.setDataSource(path);
        // The MediaCodec choice is re-read from the shared config after every path-based source;
        // the List overload does not touch it.
        setUseMediacodecForVideo(SvHelperProvider.getHelpers().mediaCodecConfig.isEnabled());
    }

    @Override
    public void stop() {
        surfaceReady = false;
        super.stop();
    }

    @Override
    public void setDataSource(List<SourceInfo> videoSourceInfoList) {
        surfaceReady = false;
        super.setDataSource(videoSourceInfoList);
    }

    public void setExternalListener(TextureView.SurfaceTextureListener outListener) {
        externalListener = outListener;
    }

    public EditPlayCallback getCallback() {
        return callback;
    }

    public void setCallback(EditPlayCallback callback) {
        this.callback = callback;
    }

    public interface EditPlayCallback {

    }

    @Override
    public void pause() {
        try {
            super.pause();
        }catch (Exception e){

        }
    }

    public void markSurfaceReady() {
        surfaceReady = true;
    }

    /**
     * Sizes the surface's buffer to the fitted video size (the view's measured size is set by the
     * caller).
     */
    public void setSurfaceSize(int width, int height) {
        SurfaceTexture texture = getSurfaceTexture();
        // A surface that is not yet available, or a zero or negative size, is skipped without
        // error.
        if (texture != null && width > 0 && height > 0) {
            texture.setDefaultBufferSize(width, height);
        }
    }

    /**
     * Asks for the current frame to be drawn again, e.g. after the view became visible.
     */
    public void requestRender() {
        invalidate();
    }
}
