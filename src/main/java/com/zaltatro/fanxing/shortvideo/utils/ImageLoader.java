/*
 * Static helpers that put images into Fresco SimpleDraweeViews or fetch decoded bitmaps through
 * the Fresco image pipeline. Resource images are addressed by a "res" scheme URI whose path is the
 * resource id, and URL images are parsed from strings. Most view loads build a DraweeController
 * and pass the view's current controller as the old one, so Fresco can reuse it. The placeholder
 * and the circular rounding are set on the view's own hierarchy, so they stay on the view for
 * later loads. Fresco must be initialised before any method runs.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.StringUtils;

public class ImageLoader {


    public static void setResourceImage(SimpleDraweeView simpleDraweeView, final int resId){
        if(simpleDraweeView != null){
            Uri uri = new Uri.Builder().scheme("res")
                    .path(String.valueOf(resId))
                    .build();
            // setImageURI keeps the view's existing hierarchy, so any rounding or placeholder set
            // earlier still applies. A null view is ignored.
            simpleDraweeView.setImageURI(uri);
        }
    }

    public static void setResourceImageWithRatio(SimpleDraweeView simpleDraweeView, final int resId,float aspectRatio){
        if(simpleDraweeView != null){
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(resId))
                    .build();

            // Animated resources start playing as soon as they are loaded.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();

            // Only a positive ratio is applied, so passing 0 keeps the view's current ratio.
            if(aspectRatio > 0){
                simpleDraweeView.setAspectRatio(aspectRatio);
            }

            simpleDraweeView.setController(controller);
        }
    }

    /**
     * 加载图片回调
     */
    public static void loadResourceImageWithListener(SimpleDraweeView simpleDraweeView, final int resId,
                                                     ControllerListener listener,int w,int h){
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resId))
                .build();
        ImageDecodeOptions requestOptions = ImageDecodeOptions.newBuilder().setDecodePreviewFrame(false).build();

        // The image is decoded at w by h, with preview-frame decoding turned off.
        ImageRequest request = ImageRequestBuilder.fromRequest(ImageRequest.fromUri(uri))
                .setResizeOptions(new ResizeOptions(w, h))
                .setImageDecodeOptions(requestOptions)
                .build();

        // The bitmap cache is warmed with the very same request the controller uses below, so the
        // cache key matches and the display can be served from memory. The caller context passed
        // here is null.
        Fresco.getImagePipeline().prefetchToBitmapCache(request, null);

        // setImageRequest comes after setUri and replaces the plain request that setUri builds, so
        // the resize and decode options take effect. The listener receives this load's events.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(listener)
                .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * 加载网络图片
     */
    public static void loadUrlImage(SimpleDraweeView simpleDraweeView, String gifUrl,int resPlaceHolder,boolean circle){
        Uri uri = Uri.parse(StringUtils.nullToEmpty(gifUrl));
        if(uri != null){
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setOldController(simpleDraweeView.getController())
                    .build();

            GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();

            // The placeholder is set only when resPlaceHolder is positive, so 0 leaves the view's
            // current placeholder in place.
            if(resPlaceHolder > 0){
                hierarchy.setPlaceholderImage(resPlaceHolder);
            }

            // When circle is false, the existing rounding params are left in place rather than
            // cleared.
            if(circle){
                hierarchy.setRoundingParams(RoundingParams.asCircle());
            }

            simpleDraweeView.setController(controller);
        }
    }

    public static void loadBorderedUrlImage(SimpleDraweeView simpleDraweeView, String gifUrl,int resPlaceHolder,boolean circle,int borderColor,int borderWidth){
        // The string is parsed as given and then shown through the same circle-and-border path as
        // a resource.
        Uri uri = Uri.parse(gifUrl);
        loadBorderedUriImage(simpleDraweeView,uri,resPlaceHolder,circle,borderColor,borderWidth);
    }

    public static void loadBorderedResourceImage(SimpleDraweeView simpleDraweeView,final int resId,int resPlaceHolder,boolean circle,int borderColor,int borderWidth){
        // The resource is turned into a res URI so a drawable gets the same circle, border and
        // placeholder handling as a network image.
        Uri uri = new Uri.Builder().scheme("res")
                .path(String.valueOf(resId))
                .build();

        loadBorderedUriImage(simpleDraweeView, uri,resPlaceHolder, circle, borderColor, borderWidth);
    }

    public static void loadBorderedUriImage(SimpleDraweeView simpleDraweeView, Uri uri,int resPlaceHolder,boolean circle,int borderColor,int borderWidth) {
        // The params always round as a circle, and a border is added only when the width is
        // positive. They are applied only when circle is true, so circle=false leaves the view's
        // earlier rounding untouched and draws no border.
        RoundingParams rp = new RoundingParams();
        if(borderWidth > 0) {
            rp.setBorder(borderColor, borderWidth);
        }
        rp.setRoundAsCircle(true);

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(simpleDraweeView.getController())
                .build();

        GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();

        if(resPlaceHolder > 0){
            hierarchy.setPlaceholderImage(resPlaceHolder);
        }

        if(circle){
            hierarchy.setRoundingParams(rp);
        }

        simpleDraweeView.setController(controller);
    }

    public static void fetchBitmap(Uri uri,int width,int height, BaseBitmapDataSubscriber bitmapDataSubscriber){
        // Fetches a decoded image without any view. A static image is forced, so an animated
        // source yields a single frame.
        ImageDecodeOptions requestOptions = ImageDecodeOptions.newBuilder()
                .setDecodePreviewFrame(true)
                .setForceStaticImage(true)
                .build();
        ResizeOptions resizeOptions = null;
        // Resizing is applied only when both sizes are non-zero. For example, 0x300 decodes the
        // image at its full size.
        if(width != 0 && height != 0) {
            resizeOptions = new ResizeOptions(width,height);
        }
        ImageRequest imageRequest=ImageRequestBuilder.newBuilderWithSource(uri)
                .setImageDecodeOptions(requestOptions)
                .setResizeOptions(resizeOptions)
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, AppGlobal.getApplication());
        // The subscriber's callbacks run on the UI thread, and run directly when the result is
        // delivered from that thread.
        dataSource.subscribe(bitmapDataSubscriber, UiThreadImmediateExecutorService.getInstance());
    }
}
