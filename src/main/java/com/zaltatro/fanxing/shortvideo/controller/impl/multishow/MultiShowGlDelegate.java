/*
 * Applies fixed-ratio sizing to a preview container and its GL surface view, using the ratio flag
 * given at construction. attachView runs the base attach, then finds both views and applies the
 * flag. Later ResumeFlag events reapply it, combined with the event's viewSizeResumed.
 * createPlayerView returns null, so this delegate gives its base class no SVPlayerView.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.holder.ResumeFlag;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BasePlayerViewDelegate;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.widget.RatioFrameLayout;
import com.zaltatro.shortvideoapp.widget.RatioGLSurfaceView;
import com.zaltatro.svplayer.api.SVPlayerView;

public class MultiShowGlDelegate extends BasePlayerViewDelegate{
    private RatioFrameLayout previewContainer;
    private GLSurfaceView glView;
    /**
     * Set once in the constructor and used by every sizing call here. While it is false, this
     * class never switches the views to fixed size.
     */
    private boolean ratioEnabled;

    public MultiShowGlDelegate(Activity activity, boolean enableRatio) {
        super(activity);
        ratioEnabled = enableRatio;
    }

    public void bindData(final SVMultiShowVideoEntity data) {

    }

    @Override
    public SVPlayerView createPlayerView() {
        return null;
    }

    @Override
    public void attachView(View rootView) {
        // Here super.attachView runs before the views are looked up.
        super.attachView(rootView);
        previewContainer = rootView.findViewById(R.id.sv_preview_container);
        glView = rootView.findViewById(R.id.participate_sspv);

        // The root view must contain sv_preview_container, because setFixSize is called directly
        // on the lookup result.
        previewContainer.setFixSize(ratioEnabled);
        // The field is typed as GLSurfaceView, and only the RatioGLSurfaceView subclass has
        // setFixSize. A plain surface, or a view that was not found, is left as it is.
        if (glView instanceof RatioGLSurfaceView) {
            RatioGLSurfaceView glSurfaceView = (RatioGLSurfaceView) glView;
            glSurfaceView.setFixSize(ratioEnabled);
        }
    }

    public void onEventMainThread(ResumeFlag event) {
        // Events that arrive before attachView are ignored, since previewContainer is still null
        // then.
        if (event == null || previewContainer == null) return;
        // Non-short-circuit boolean AND: the view gets fixed size only when both flags are true.
        // For example, viewSizeResumed true with ratioEnabled false gives false.
        previewContainer.setFixSize(event.viewSizeResumed & ratioEnabled);
        if (glView instanceof RatioGLSurfaceView) {
            RatioGLSurfaceView glSurfaceView = (RatioGLSurfaceView) glView;
            glSurfaceView.setFixSize(event.viewSizeResumed & ratioEnabled);
        }
    }

    @Override
    public void resetSeekPosition() {

    }

    @Override
    public void onPlayError(int framework_err, int impl_err) {

    }

    @Override
    public void resetPrepared(){

    }

    @Override
    public void onSurfaceReady(){

    }

    @Override
    public void onSurfaceDestroyed(){
    }

    @Override
    public void onPlayerPrepared() {

    }
}
