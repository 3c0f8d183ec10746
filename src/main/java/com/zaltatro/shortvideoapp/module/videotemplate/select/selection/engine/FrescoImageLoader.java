package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.a.a.b_2;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.d;
import com.facebook.imagepipeline.common.e;
import com.facebook.imagepipeline.f.f;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.photodraweeview.PhotoDraweeView;

/**
 * The ImageView given to the overloads must be a SimpleDraweeView, or their cast throws
 * ClassCastException.
 */
public class FrescoImageLoader implements ImageLoader {
    public void loadImage(final Uri uri, final SimpleDraweeView imageView, Drawable defaultDrawable, int resizeX, int resizeY, int roundingRadius) {
        if (imageView == null) return;
        // A PhotoDraweeView takes only setPhotoUri, so placeholder, rounding and resize are
        // ignored for it.
        if(imageView instanceof PhotoDraweeView) ((PhotoDraweeView)imageView).setPhotoUri(uri,imageView.getContext());
        else {
            com.facebook.drawee.generic.a_2 hierarchy = imageView.getHierarchy();
            hierarchy.b(defaultDrawable);
            hierarchy.c(defaultDrawable);

            // Rounding is applied only for a positive radius. Zero or less leaves the hierarchy's
            // rounding as it was.
            if (roundingRadius > 0) {
                hierarchy.a(RoundingParams.b(roundingRadius));
            }

            d resizeOptions = null;
            // Resize is requested only when both dimensions are nonzero; otherwise null is passed.
            if (resizeX != 0 && resizeY != 0) {
                resizeOptions = new d(resizeX, resizeY);
            }

            ImageRequest request = ImageRequestBuilder
                    .a(uri)

                    .a(e.b())
                    .b(true)
                    .b()

                    .a(resizeOptions)

                    .o();

            com.facebook.drawee.d.a_2 controller = b_2.a()
                    .a(imageView.getController())
                    .b(request)


                    .a(new com.facebook.drawee.controller.b<f>() {
                        @Override
                        public void a(String id, f imageInfo, Animatable animatable) {
                            super.a(id, imageInfo, animatable);
                            // A null image info is ignored, and only a PhotoDraweeView is updated
                            // from it.
                            if (imageInfo == null || imageView == null) {
                                return;
                            }

                            if(imageView instanceof PhotoDraweeView){
                                ((PhotoDraweeView)imageView).update(imageInfo.a(), imageInfo.b());
                            }
                        }
                    })
                    .i();
            imageView.setController(controller);
        }

    }

    @Override
    public void loadImage(Context context, int resId, Drawable placeholderId, ImageView imageView, Uri uri, int radius) {
        // resId is used as both resize width and height, so 0 means no resize.
        loadImage(uri,(SimpleDraweeView)imageView,placeholderId,resId,resId,radius);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, Drawable placeholderId, ImageView imageView, Uri uri, int radius) {
        loadImage(uri,(SimpleDraweeView)imageView,placeholderId,resizeX,resizeY,radius);
    }
}
