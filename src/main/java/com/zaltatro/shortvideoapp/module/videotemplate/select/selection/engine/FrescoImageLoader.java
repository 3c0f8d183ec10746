/*
 * Loads an image Uri into a Fresco SimpleDraweeView. The two interface methods cast the given
 * ImageView to SimpleDraweeView and pass their arguments on to the six-argument method. A
 * PhotoDraweeView is simply handed the Uri. Any other view gets the default drawable as
 * placeholder and failure image, optional rounded corners, and an auto-rotating request that skips
 * the disk cache and may be downscaled, all bound through a controller built on top of the view's
 * old one.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.photodraweeview.PhotoDraweeView;

public class FrescoImageLoader implements ImageLoader {
    public void loadImage(final Uri uri, final SimpleDraweeView imageView, Drawable defaultDrawable, int resizeX, int resizeY, int roundingRadius) {
        // A null view is ignored and nothing is loaded.
        if (imageView == null) return;
        // A PhotoDraweeView receives only the Uri, so the placeholder, resize sizes and radius are
        // not applied to it.
        if(imageView instanceof PhotoDraweeView) ((PhotoDraweeView)imageView).setPhotoUri(uri,imageView.getContext());
        else {
            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            // The same drawable is shown while loading and when the load fails.
            hierarchy.setPlaceholderImage(defaultDrawable);
            hierarchy.setFailureImage(defaultDrawable);

            // A radius of zero or less leaves whatever rounding the hierarchy already has, so a
            // reused view keeps its earlier corners.
            if (roundingRadius > 0) {
                hierarchy.setRoundingParams(RoundingParams.fromCornersRadius(roundingRadius));
            }

            ResizeOptions resizeOptions = null;
            // Both sizes must be non-zero to downscale. For example, 200 by 0 leaves resizeOptions
            // null and the image is decoded at full size.
            if (resizeX != 0 && resizeY != 0) {
                resizeOptions = new ResizeOptions(resizeX, resizeY);
            }

            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setRotationOptions(RotationOptions.autoRotate())
                    .setLocalThumbnailPreviewsEnabled(true)
                    .disableDiskCache()
                    .setResizeOptions(resizeOptions)
                    .build();

            // Passing the view's current controller lets Fresco reuse it instead of building a
            // fresh one for every bind.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView.getController())
                    .setImageRequest(request)
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            // Fresco may report a final image without ImageInfo, and the size
                            // update needs its width and height.
                            if (imageInfo == null || imageView == null) {
                                return;
                            }

                            if(imageView instanceof PhotoDraweeView){
                                ((PhotoDraweeView)imageView).update(imageInfo.getWidth(), imageInfo.getHeight());
                            }
                        }
                    })
                    .build();
            imageView.setController(controller);
        }

    }

    @Override
    public void loadImage(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri, int radius) {
        // resize is used as both resize width and height, so 0 means no resize.
        loadImage(uri,(SimpleDraweeView)imageView,placeholder,resize,resize,radius);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, Drawable placeholder, ImageView imageView, Uri uri, int radius) {
        // Width and height are passed separately here. The cast throws ClassCastException for any
        // ImageView that is not a SimpleDraweeView.
        loadImage(uri,(SimpleDraweeView)imageView,placeholder,resizeX,resizeY,radius);
    }
}
